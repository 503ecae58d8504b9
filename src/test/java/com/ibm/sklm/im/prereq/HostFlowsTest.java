/*
 * Runs SKLMPreReqChecker.evaluate on host objects built from command arguments, one flow per call.
 * Before each test java.io.tmpdir and user.home point at the test's folder and the user name is
 * installer, so registries and property files the checker reads or writes stay there. newHost
 * writes a profile file and builds the arguments: flow, optional -silent, profile path, then
 * offerings, where the text after "=" is the WAS folder compared with the profile's user.WAS_HOME.
 * profile and writeRegistry build installation registries that other test classes reuse. Tests
 * cover each flow's required offerings, the silent-mode record, stopping the agent, the skip flag
 * and version minimums.
 */
package com.ibm.sklm.im.prereq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.ISelectionExpressionData;
import com.ibm.cic.common.core.model.ISelectionExpression;

import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.StandInHost;

/**
 * The flows as the host stand-in hands them to SKLMPreReqChecker.evaluate, on this Debian machine
 * (no supported OS release: silent mode warns and goes on).
 */
public class HostFlowsTest {

	/**
	 * Offering ids of the server, its DB2 and WAS, as the checker looks for them among the
	 * selected offerings.
	 */
	static final String SKLM = "com.ibm.sklm41.linux";
	static final String DB2 = "com.ibm.sklm41.db2.lin.ofng";
	static final String WAS = "com.ibm.websphere.BASE.v90";

	@TempDir
	Path tmp;

	StandInHost host;

	@BeforeEach
	void ownTempAndHome() {
		// Reset before every test because the registry lookup (under user.home for a non-root
		// user) and the checker's property files in tmpdir must come from this test's folder only.
		System.setProperty("java.io.tmpdir", tmp.toString());
		System.setProperty("user.name", "installer");
		System.setProperty("user.home", tmp.toString());
	}

	/** A host stand-in for the flow, with a profile whose agent is the stop script stand-in. */
	public static StandInHost newHost(Path tmp, String flow, boolean silent, String... offerings) throws Exception {
		Path profile = tmp.resolve("profile.properties");
		// installLocation points at stubs/install, whose agent script writes the WAS home it
		// stopped for into agent/stopped-for.txt; user.WAS_HOME is tmp/was.
		Files.writeString(profile, "installLocation=" + Paths.get("stubs/install").toAbsolutePath()
				+ "\nuser.WAS_HOME=" + tmp.resolve("was") + "\nuser.WAS_ADMIN_ID=wasadmin\nuser.WAS_ADMIN_PASSWORD=c2VjcmV0\n");
		List<String> args = new ArrayList<String>(Arrays.asList(flow, profile.toString()));
		if (silent) {
			// "-silent" goes right after the flow name, ahead of the profile path.
			args.add(1, "-silent");
		}
		args.addAll(Arrays.asList(offerings));
		return new StandInHost(args.toArray(new String[0]));
	}

	private IStatus evaluate(String flow, boolean silent, String... offerings) throws Exception {
		host = newHost(tmp, flow, silent, offerings);
		return new SKLMPreReqChecker().evaluate(host);
	}

	/** One profile block of an installation registry, for an earlier version at this fix pack level. */
	static String profile(String fixPack, String wasHome) {
		// Takes the id from the first PRSUtil.WIN_PR_CHECKS entry, from its second character up to
		// " prereq", so registry and checker use the same product id.
		String productId = PRSUtil.WIN_PR_CHECKS[0].substring(1, PRSUtil.WIN_PR_CHECKS[0].indexOf(" prereq"));
		return "<profile id='" + productId + "' kind='product'>\n"
				+ "<property name='installLocation' value='/opt/earlier'/>\n"
				+ "<property name='user.DB_INSTANCE_HOME' value='/home/db2inst1'/>\n"
				+ "<property name='user.DB2_DB_NAME' value='KEYDB'/>\n"
				+ "<property name='user.DB2_PORT' value='50050'/>\n"
				+ "<property name='user.DB2_USER' value='db2inst1'/>\n"
				+ "<property name='user.DB2_HOME' value='/opt/db2'/>\n"
				+ "<property name='user.WAS_HOME' value='" + wasHome + "'/>\n"
				+ "<property name='user.SKLM_APP_PORT' value='9443'/>\n"
				+ "<property name='user.SKLM_ADMIN_USER' value='keyadmin'/>\n"
				+ "<property name='user.WAS_ADMIN_ID' value='wasadmin'/>\n"
				+ "<version value='" + fixPack.substring(0, 5) + "' />\n"
				+ (fixPack.length() > 5 ? "<fix id='extract.files_fp' version='" + fixPack + "'/>\n" : "")
				+ "</profile>\n";
	}

	/** Writes the registry where a user other than root has it: under user.home. */
	static void writeRegistry(Path home, String... profiles) throws Exception {
		Path registry = home.resolve("var/ibm/InstallationManager/installRegistry.xml");
		Files.createDirectories(registry.getParent());
		Files.writeString(registry, "<installRegistry>\n" + String.join("", profiles) + "</installRegistry>\n");
	}

	@Test
	void installRunsTheChainThenNeedsWasAndDb2() throws Exception {
		// A silent install with all three offerings passes and stores IS_SILENT_MODE=true as
		// offering data; dropping DB2 or WAS gives ERR_IN_PREREQ_NOT_SELECTED.
		IStatus status = evaluate("install", true, SKLM, WAS + "=" + tmp.resolve("was"), DB2);
		assertTrue(status.isOK(), status.getMessage());
		assertEquals("true", host.getProfile().getOfferingUserData("user.IS_SILENT_MODE", SKLM));
		assertEquals(Messages.ERR_IN_PREREQ_NOT_SELECTED, evaluate("install", true, SKLM, WAS + "=" + tmp.resolve("was")).getMessage());
		assertEquals(Messages.ERR_IN_PREREQ_NOT_SELECTED, evaluate("install", true, SKLM, DB2).getMessage());
	}

	@Test
	void modifyAndUpdateNeedNoWasOrDb2() throws Exception {
		assertTrue(evaluate("modify", true, SKLM).isOK());
		assertTrue(evaluate("update", false, SKLM).isOK());
		// The non-silent update records IS_SILENT_MODE as false.
		assertEquals("false", host.getProfile().getOfferingUserData("user.IS_SILENT_MODE", SKLM));
	}

	@Test
	void rollbackIsRefused() throws Exception {
		assertEquals(Messages.ERR_NO_SUPPORT_RB, evaluate("rollback", false, SKLM).getMessage());
	}

	@Test
	void uninstallNeedsTheRecordedWas() throws Exception {
		// WAS is selected at other-was while the profile records tmp/was, so uninstall refuses
		// with ERR_UN_PREREQ_NOT_SELECTED.
		IStatus status = evaluate("uninstall", true, SKLM, WAS + "=" + tmp.resolve("other-was"), DB2);
		assertEquals(Messages.ERR_UN_PREREQ_NOT_SELECTED, status.getMessage());
	}

	/** The host's jobs behind a first job of the same flow that has no offering. */
	private static ISelectionExpression.EvaluationContext behindAJobWithoutOffering(StandInHost host) {
		List<IAgentJob> jobs = new ArrayList<IAgentJob>(Arrays.asList(host.getAllJobs()));
		// The inserted job answers each boolean method as the host's first job does (jobs.get(1)
		// after the insert), so it shares that flow, and null elsewhere, so it has no offering.
		jobs.add(0, (IAgentJob) Proxy.newProxyInstance(IAgentJob.class.getClassLoader(), new Class<?>[] { IAgentJob.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? method.invoke(jobs.get(1), args) : null));
		// getAdapter returns the context itself; every other call returns the job list with the
		// offering-less job first.
		return (ISelectionExpression.EvaluationContext) Proxy.newProxyInstance(IAgentJob.class.getClassLoader(),
				new Class<?>[] { ISelectionExpression.EvaluationContext.class, IAdaptable.class, ISelectionExpressionData.class },
				(proxy, method, args) -> method.getName().equals("getAdapter") ? proxy : jobs.toArray(new IAgentJob[0]));
	}

	@Test
	void aJobWithoutOfferingIsPassedOver() throws Exception {
		host = newHost(tmp, "install", true, SKLM, WAS + "=" + tmp.resolve("was"), DB2);
		// The result must be the same as without the leading job: OK for install, the not-selected
		// error for uninstall.
		IStatus status = new SKLMPreReqChecker().evaluate(behindAJobWithoutOffering(host));
		assertTrue(status.isOK(), status.getMessage());
		host = newHost(tmp, "uninstall", true, SKLM, WAS + "=" + tmp.resolve("other-was"), DB2);
		status = new SKLMPreReqChecker().evaluate(behindAJobWithoutOffering(host));
		assertEquals(Messages.ERR_UN_PREREQ_NOT_SELECTED, status.getMessage());
	}

	@Test
	void silentUninstallStopsTheAgent() throws Exception {
		Path record = Paths.get("stubs/install/agent/stopped-for.txt");
		Files.deleteIfExists(record);
		// The trailing "//" still counts as the recorded tmp/was; the agent script must then
		// receive tmp/was without the slashes.
		IStatus status = evaluate("uninstall", true, SKLM, WAS + "=" + tmp.resolve("was") + "//", DB2);
		assertTrue(status.isOK(), status.getMessage());
		assertEquals(tmp.resolve("was") + "\n", Files.readString(record));
		Properties marker = new Properties();
		// A silent uninstall leaves sklmUninstall.properties in tmpdir with Uninstall=true.
		marker.load(new FileInputStream(tmp.resolve("sklmUninstall.properties").toFile()));
		assertEquals("true", marker.getProperty("Uninstall"));
	}

	@Test
	void skipPrereqSkipsDetectionAndChecksButCopiesDb2AdminId() throws Exception {
		writeRegistry(tmp, profile("1.0.0.2", "/opt/was"));
		Files.writeString(tmp.resolve("sklmInstall.properties"), "SKIP_PREREQ=true\nDB2ADMINID=db2admin9\n");
		Files.writeString(tmp.resolve("klmPrev.properties"), "TKLM_INSTALLED=false\n");
		assertTrue(evaluate("install", false, SKLM, WAS + "=" + tmp.resolve("was"), DB2).isOK());
		Properties prev = new Properties();
		prev.load(new FileInputStream(tmp.resolve("klmPrev.properties").toFile()));
		assertEquals("false", prev.getProperty("TKLM_INSTALLED"));
		assertEquals("db2admin9", prev.getProperty("DB2ADMIN"));
		assertEquals("db2admin9", prev.getProperty("DB2ADMINID"));
	}

	@Test
	void earlierVersionsBelowTheirMinimumAreRefused() throws Exception {
		String[][] cases = {
				{ "1.0.0.2", Messages.VERSIONNOTSUPPORTED, "1.0.0.3" },
				{ "2.0.0.3", Messages.VERSIONNOTSUPPORTED, "2.0.0.4" },
				{ "2.5.0.2", Messages.SKLMVERSIONNOTSUPPORTED, "2.5.0.3" },
				{ "2.6.0.0", Messages.SKLMVERSIONNOTSUPPORTED, "2.6.0.1" },
				{ "2.0.1.0", null, null }, { "2.6.0.1", null, null }, { "2.7.0", null, null } };
		for (String[] c : cases) {
			writeRegistry(tmp, profile(c[0], "/opt/was"));
			IStatus status = evaluate("install", true, SKLM, WAS + "=" + tmp.resolve("was"), DB2);
			// The pattern is passed through fixPattern before binding, so apostrophes in it
			// survive as the checker's message keeps them.
			String expected = c[1] == null ? Status.OK_STATUS.getMessage() : NLS.bind(FixMessageFormat.fixPattern(c[1]), c[0], c[2]);
			assertEquals(expected, status.getMessage(), c[0]);
		}
	}
}
