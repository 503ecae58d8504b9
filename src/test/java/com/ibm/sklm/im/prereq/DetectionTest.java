/*
 * Checks how earlier installations are found. The first test writes installation registries under
 * a temporary user.home and config files under each profile's WAS home, and expects DetectSKLM to
 * report the highest version with its base version, home, DB2 user and multimaster role. The
 * second puts the lister script at its fixed path if it is absent, gives it a listing through the
 * file that DE_LISTING names, writes a DB2 details file under the real HOME, and expects
 * DetectTKLM's properties or an error naming the missing file. The third runs DetectTKLM's main in
 * a child JVM.
 */
package com.ibm.sklm.im.prereq;

import static com.ibm.sklm.im.prereq.HostFlowsTest.profile;
import static com.ibm.sklm.im.prereq.HostFlowsTest.writeRegistry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import org.eclipse.osgi.util.NLS;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Earlier-version detection: DetectSKLM from an installation registry made for the run, DetectTKLM
 * from the deployment engine's listing (the lister stand-in prints the file that DE_LISTING names).
 */
class DetectionTest {

	private static final String LISTING = "<rootIUs>\n<rootIU>\n"
			+ "<instanceID>InstanceID[IU,TKLM,tklm20,2.0.0.0,/opt/tip,root]</instanceID>\n"
			+ "<fixName>TKLM-TIP-2-0-3</fixName>\n<fixName>TKLM-TIP-2-0-1</fixName>\n</rootIU>\n</rootIUs>\n";

	/**
	 * DetectTKLM reads the DB2 settings from this file under the real HOME, not the temp folder,
	 * so the tests write it there.
	 */
	private static final Path DB2_DETAILS = Paths.get(System.getenv("HOME"), "tklmV2properties", "db2unix.srcit");

	@TempDir
	Path tmp;

	@Test
	void highestEarlierVersionWithItsMultimasterRole() throws Exception {
		System.setProperty("user.name", "installer");
		// The registry is looked up under user.home for this user, so pointing it at the empty
		// temp folder makes the first detection find nothing and return null.
		System.setProperty("user.home", tmp.toString());
		assertNull(new DetectSKLM().getHighestSKLMVersionDetails());
		Path master = Files.createDirectories(tmp.resolve("was1/products/sklm/config"));
		Files.writeString(master.resolve("SKLMConfig.properties"), "multimasterRole=MASTER\n");
		Path standby = Files.createDirectories(tmp.resolve("was2/products/sklm/config"));
		Files.writeString(standby.resolve("SKLMConfig.properties"), "port=9443\n");
		Files.writeString(standby.resolve("MMConfig.properties"), "multimasterRole=STANDBY\n");
		// was3 gets no config folder at all, so its profile can only yield the LOCAL role.
		String was1 = tmp.resolve("was1").toString(), was2 = tmp.resolve("was2").toString(), was3 = tmp.resolve("was3").toString();

		writeRegistry(tmp, profile("2.5.0.3", was1), profile("2.7.0.1", was2), profile("2.6.0.2", was3));
		Properties highest = new DetectSKLM().getHighestSKLMVersionDetails();
		assertEquals("2.7.0.1", highest.getProperty("TKLM_VERSION"));
		assertEquals("2.7.0", highest.getProperty("BASE_VERSION"));
		assertEquals(was2, highest.getProperty("TKLM_TIP_HOME"));
		assertEquals("db2inst1", highest.getProperty("DB2ADMINID"));
		assertEquals("STANDBY", highest.getProperty("MM_ROLE"));

		writeRegistry(tmp, profile("2.5.0.3", was1), profile("2.5.0.3", was3));
		assertEquals("MASTER", new DetectSKLM().getHighestSKLMVersionDetails().getProperty("MM_ROLE"));
		// A three-part version with no level entry is reported as written, and a home with no
		// config files gives the role LOCAL.
		writeRegistry(tmp, profile("2.6.0", was3));
		highest = new DetectSKLM().getHighestSKLMVersionDetails();
		assertEquals("2.6.0", highest.getProperty("TKLM_VERSION"));
		assertEquals("LOCAL", highest.getProperty("MM_ROLE"));

		// a profile without one of the looked-up properties is still detected, without it
		writeRegistry(tmp, profile("2.5.0.3", was1), profile("2.6.0", was3).replace("<property name='user.WAS_ADMIN_ID' value='wasadmin'/>\n", ""));
		highest = new DetectSKLM().getHighestSKLMVersionDetails();
		assertEquals("2.6.0", highest.getProperty("TKLM_VERSION"));
		assertNull(highest.getProperty("WAS_ADMIN_ID"));
	}

	@Test
	void earlierInstanceFromTheListerWithItsDb2Details() throws Exception {
		Path lister = Paths.get("/usr/ibm/common/acsi/bin/de_lsrootiu.sh");
		// The lister is only copied in when absent and only removed in that case, so one already
		// on the machine is left in place.
		boolean copied = !Files.exists(lister);
		if (copied) {
			Files.createDirectories(lister.getParent());
			Files.copy(Paths.get("stubs/acsi/de_lsrootiu.sh"), lister);
		}
		try {
			System.setProperty("java.io.tmpdir", tmp.toString());
			Files.writeString(Paths.get(System.getenv("DE_LISTING")), LISTING);
			Files.createDirectories(DB2_DETAILS.getParent());
			Files.writeString(DB2_DETAILS, "export DB2INSTANCE=db2inst1\nexport DB2PORT=50000\n");
			Properties instance = new DetectTKLM().detectInstalledTKLMInstance();
			assertEquals("true", instance.getProperty("TKLM_INSTALLED"));
			assertEquals("2.0.0.3", instance.getProperty("TKLM_VERSION"));
			assertEquals("/opt/tip", instance.getProperty("TKLM_TIP_HOME"));
			assertEquals("db2inst1", instance.getProperty("DB2INSTANCE"));
			assertEquals("50000", instance.getProperty("DB2PORT"));

			// Without the details file the detection throws, with ERR_NO_DB2_DETAILS_FILE bound to
			// that file's full path as the message.
			Files.delete(DB2_DETAILS);
			Exception e = assertThrows(Exception.class, () -> new DetectTKLM().detectInstalledTKLMInstance());
			assertEquals(NLS.bind(Messages.ERR_NO_DB2_DETAILS_FILE, DB2_DETAILS.toString()), e.getMessage());
		} finally {
			if (copied) {
				Files.delete(lister);
			}
		}
	}

	@Test
	void mainPrintsTheListingAtCDrive() throws Exception {
		Files.createDirectories(DB2_DETAILS.getParent());
		Files.writeString(DB2_DETAILS, "export DB2INSTANCE=db2inst1\n");
		// On this platform the backslash and colon are ordinary name characters, so this is one
		// file named C:\DE_IU.xml in the child's working folder, which main reads as its listing.
		Files.writeString(tmp.resolve("C:\\DE_IU.xml"), LISTING);
		String output = ChildJvm.run(tmp, null, "com.ibm.sklm.im.prereq.DetectTKLM");
		assertTrue(output.contains("TKLM_VERSION = 2.0.0.3\n"), output);
		assertTrue(output.contains("DB2INSTANCE = db2inst1\n"), output);
		// A listing with no root units makes main print only NO TKLM INSTALLED.
		Files.writeString(tmp.resolve("C:\\DE_IU.xml"), "<rootIUs/>\n");
		assertEquals("NO TKLM INSTALLED\n", ChildJvm.run(tmp, null, "com.ibm.sklm.im.prereq.DetectTKLM"));
	}
}
