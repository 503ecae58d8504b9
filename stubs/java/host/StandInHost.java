package host;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.api.ISelectionExpressionData;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.sklm.im.prereq.SKLMPreReqChecker;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.service.environment.EnvironmentInfo;

/**
 * Stand-in for the installation manager, the host program that loads the prereq plug-in. It does
 * the host's part and no more: one job per offering for the flow given, an evaluation context
 * that adapts to the selection data, its own command line handed to the Eclipse runtime as the
 * host's launcher does, one call of SKLMPreReqChecker.evaluate, then the status and the profile's
 * offering user data printed.
 *
 * Arguments: install|modify|update|uninstall|rollback [-silent] profile.properties
 * offeringId[=installLocation]... The profile file holds installLocation and the offering user
 * data; an offering given with a location has a profile of its own there.
 */
public class StandInHost implements ISelectionExpression.EvaluationContext, IAdaptable, ISelectionExpressionData {

	private final List<IAgentJob> jobs = new ArrayList<IAgentJob>();

	private final Profile profile;

	public StandInHost(String[] args) throws Exception {
		handCommandLineToRuntime(args);
		List<String> rest = new ArrayList<String>(Arrays.asList(args).subList(1, args.length));
		rest.remove("-silent");
		Properties userData = new Properties();
		try (FileInputStream in = new FileInputStream(rest.get(0))) {
			userData.load(in);
		}
		profile = new Profile((String) userData.remove("installLocation"), userData);
		for (String offering : rest.subList(1, rest.size())) {
			String[] idAndLocation = offering.split("=", 2);
			IProfile jobProfile = idAndLocation.length == 2 ? new Profile(idAndLocation[1], new Properties()) : profile;
			jobs.add(new Job(args[0], idAndLocation[0], jobProfile));
		}
	}

	/**
	 * Outside an OSGi framework the runtime's command line stays empty, so it is handed over the
	 * way the launcher's environment hands it: through CommandLineArgs.processCommandLine, which
	 * reads getNonFrameworkArgs alone.
	 */
	private static void handCommandLineToRuntime(String[] args) throws Exception {
		Method process = Class.forName("org.eclipse.equinox.internal.app.CommandLineArgs")
				.getDeclaredMethod("processCommandLine", EnvironmentInfo.class);
		process.setAccessible(true);
		process.invoke(null, Proxy.newProxyInstance(EnvironmentInfo.class.getClassLoader(),
				new Class<?>[] { EnvironmentInfo.class }, (proxy, method, methodArgs) -> args));
	}

	public Profile getProfile() {
		return profile;
	}

	@Override
	public IAgentJob[] getAllJobs() {
		return jobs.toArray(new IAgentJob[0]);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter == ISelectionExpressionData.class ? adapter.cast(this) : null;
	}

	public static void main(String[] args) throws Exception {
		StandInHost host = new StandInHost(args);
		IStatus status = new SKLMPreReqChecker().evaluate(host);
		System.out.println(status);
		new TreeMap<Object, Object>(host.getProfile().userData).forEach((key, value) -> System.out.println(key + "=" + value));
	}

	/**
	 * User data set by the plug-in are kept as offeringId/key; a key not set for an offering reads
	 * the value from the profile file.
	 */
	public static class Profile implements IProfile {

		private final String installLocation;

		private final Properties userData;

		Profile(String installLocation, Properties userData) {
			this.installLocation = installLocation;
			this.userData = userData;
		}

		@Override
		public String getInstallLocation() {
			return installLocation;
		}

		@Override
		public String getOfferingUserData(String key, String offeringId) {
			return userData.getProperty(offeringId + "/" + key, userData.getProperty(key));
		}

		@Override
		public void setOfferingUserData(String key, String value, String offeringId) {
			userData.setProperty(offeringId + "/" + key, value);
		}
	}

	private static class Job implements IAgentJob {

		private final String flow;

		private final String offeringId;

		private final IProfile profile;

		Job(String flow, String offeringId, IProfile profile) {
			this.flow = flow;
			this.offeringId = offeringId;
			this.profile = profile;
		}

		@Override
		public IOffering getOffering() {
			return () -> () -> offeringId;
		}

		@Override
		public IProfile getAssociatedProfile() {
			return profile;
		}

		@Override
		public boolean isInstall() {
			return "install".equals(flow);
		}

		@Override
		public boolean isUninstall() {
			return "uninstall".equals(flow);
		}

		@Override
		public boolean isModify() {
			return "modify".equals(flow);
		}

		@Override
		public boolean isUpdate() {
			return "update".equals(flow);
		}

		@Override
		public boolean isRollback() {
			return "rollback".equals(flow);
		}

		@Override
		public String toString() {
			return flow + " " + offeringId;
		}
	}
}
