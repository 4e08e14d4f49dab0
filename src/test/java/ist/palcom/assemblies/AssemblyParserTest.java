/*
 * Checks the assembly parser against the scripts that two device programs embed and against small
 * inline XML documents. scriptOf rebuilds a script from a device's Java source. The first test
 * parses each script and compares it with what its own XML reads back as. The other tests probe
 * name lookups, the semantic errors gathered while parsing, and how versions of one assembly are
 * compared, added and merged. Source files are read by relative path, so the tests must run from
 * the project root.
 */
package ist.palcom.assemblies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDAssemblyD;
import ist.palcom.resource.descriptor.PRDAssemblyVer;
import ist.palcom.resource.descriptor.SendMessageAction;
import ist.palcom.resource.descriptor.ServiceUse;
import ist.palcom.resource.descriptor.ThisService;
import ist.palcom.resource.descriptor.VariableUse;
import ist.palcom.resource.descriptor.VersionPart;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class AssemblyParserTest {

	/** The text that getAssemblyScript() of a device program returns, taken from its source. */
	static String scriptOf(String deviceSource) throws Exception {
		String src = new String(Files.readAllBytes(Paths.get("src/main/java/ist/palcom/services/" + deviceSource)), "UTF-8");
		// Starting at the first "return" after the method's signature skips every string literal
		// earlier in the file; cutting just before the closing tag leaves out every literal after
		// the script.
		String body = src.substring(src.indexOf("return", src.indexOf("String getAssemblyScript()")));
		body = body.substring(0, body.indexOf("</AssemblyDescriptor>"));
		StringBuilder b = new StringBuilder();
		// Matches one double-quoted Java literal: any run of characters other than a quote or
		// backslash, or a backslash with the next character, so an escaped quote stays inside;
		// only \" and \t are unescaped afterwards, and other escapes stay as written.
		Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
		while (m.find())
			b.append(m.group(1).replace("\\\"", "\"").replace("\\t", "\t"));
		// The cut before the closing tag leaves the last literal without its closing quote, so the
		// loop cannot match it and the tag is appended here.
		return b.append("</AssemblyDescriptor>").toString();
	}

	/**
	 * The lookup test relies on the device and service order of this first version of the parsed
	 * saturimeter descriptor.
	 */
	static PRDAssemblyVer saturimeterAssembly() throws Exception {
		return ((PRDAssemblyD) AssemblyParser.parseAssemblyXML(scriptOf("saturimeter/SaturimeterDevice.java"))).getPRDAssemblyVer(0);
	}

	@Test
	public void scriptsParseAndTheirXMLReadsBackEqual() throws Exception {
		String[] devices = { "saturimeter/SaturimeterDevice.java", "biobelt/BioBeltDevice.java" };
		// Expected number of event handler clauses, by index into devices: one in the saturimeter
		// script, two in the biobelt script.
		int[] handlers = { 1, 2 };
		for (int i = 0; i < devices.length; i++) {
			PRDAssemblyD ad = (PRDAssemblyD) AssemblyParser.parseAssemblyXML(scriptOf(devices[i]));
			PRDAssemblyVer av = ad.getPRDAssemblyVer(0);
			// A freshly parsed script yields a version whose base version is the descriptor's and
			// is also its updating part; it is released, and no semantic error was recorded.
			assertEquals(av.getBaseVersion(), ad.getBaseVersion());
			assertEquals(av.getBaseVersion(), av.getUpdatingVersionPart());
			assertTrue(av.getReleased());
			assertEquals(handlers[i], av.getEventHandlerScript().getEventHandlers().getNumEventHandlerClause());
			assertEquals(0, av.getErrorList().size());

			// Round trip: the XML bytes read back through the factory must give the same bytes, an
			// equal descriptor and an equal first version.
			byte[] xml = ad.getXMLData();
			PRDAssemblyD back = (PRDAssemblyD) new AssemblyXMLFactory().createFromXMLData(xml, 0, xml.length);
			assertEquals(new String(xml), new String(back.getXMLData()));
			assertEquals(ad, back);
			assertEquals(av, back.getPRDAssemblyVer(0));
			// The service's LocalSID, made from the device urn and the urnSuffix, survives the XML.
			assertEquals(av.getServices().getServiceDecl(0).getServiceAddr().getLocalSID(),
					back.getPRDAssemblyVer(0).getServices().getServiceDecl(0).getServiceAddr().getLocalSID());
			// Decoding as ISO-8859-1 turns each byte into one char, so parsing that text must give
			// the same descriptor as the bytes did.
			assertEquals(ad, AssemblyParser.parseAssemblyXML(new String(xml, "ISO-8859-1")));

			// A version alone, as sent in the AssemblyInfo param of "load"
			byte[] verXml = av.getXMLData();
			assertEquals(new String(verXml), new String(
					((PRDAssemblyVer) new AssemblyXMLFactory().createFromXMLData(verXml, 0, verXml.length)).getXMLData()));
		}

		// prettyprint writes the readable script form; these fragments pin the header with name
		// and version, a service line with its device and service, and the send inside the
		// HEARTRATE handler.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		saturimeterAssembly().prettyprint(new PrintStream(out));
		String pp = out.toString();
		assertTrue(pp, pp.contains("Assembly Echodisplaytest 1.0 {"));
		assertTrue(pp, pp.contains("DisplayService : device2/displayservice"));
		assertTrue(pp, pp.contains("when HEARTRATE from SaturimeterService {"));
		assertTrue(pp, pp.contains("send Show(thisevent.rate) to DisplayService"));
	}

	@Test
	public void lookups() throws Exception {
		PRDAssemblyVer av = saturimeterAssembly();
		// A lookup returns the declaration object itself, found by its Identifier; device2 is the
		// second entry of the device list, and an unknown name gives null.
		assertSame(av.getDevices().getDeviceDecl(1), av.lookupDevice(new Identifier("device2")));
		assertNull(av.lookupDevice(new Identifier("device3")));

		assertSame(av.getServices().getServiceDecl(1), av.lookupService(new Identifier("DisplayService")));
		// Service lookup goes by the declared Identifier, not by the service name in the address,
		// so "displayservice" finds nothing.
		assertNull(av.lookupService(new Identifier("displayservice")));
		assertEquals(new LocalSID(new DeviceID("urn:palcom://45ec9546ea6d2d69"), "displayservice"),
				av.lookupService(new Identifier("DisplayService")).getServiceAddr().getLocalSID());

		ServiceUse display = new ServiceUse(new Identifier("DisplayService"));
		// Connections are looked up by their two ends in order, this service then the display
		// service; swapping the ends finds nothing.
		assertSame(av.getConnections().getConnectionDecl(1), av.lookupConnection(new ThisService(), display));
		assertNull(av.lookupConnection(display, new ThisService()));

		// Uses inside the tree resolve through the version they belong to.
		SendMessageAction send = (SendMessageAction) av.getEventHandlerScript().getEventHandlers().getEventHandlerClause(0).getAction(0);
		// av() and getParentPRDAssemblyVer both reach the owning version, and the ServiceUse
		// inside the send resolves to the same ServiceDecl that lookupService returns.
		assertSame(av, send.av());
		assertSame(av, send.getParentPRDAssemblyVer());
		assertSame(av.getServices().getServiceDecl(1), ((ServiceUse) send.getServiceExp()).getDecl());

		PRDAssemblyVer withVariable = (PRDAssemblyVer) AssemblyParser.parseAssemblyXML(
				"<AssemblyInfo format=\"2\" name=\"v\" version=\"urn:palcom://u;1;;;1.0;urn:palcom://u;1\" released=\"false\">"
				+ "<DeviceDeclList/><ServiceDeclList/><ConnectionDeclList/><EventHandlerScript>"
				+ "<VariableList><VariableDecl type=\"text/plain\" identifier=\"last\"/></VariableList>"
				+ "<EventHandlerList><EventHandlerClause commandName=\"C\"><ThisService/><CommandInfo id=\"C\" direction=\"in\">"
				+ "<ParamInfo id=\"p\" type=\"text/plain\"/></CommandInfo>"
				+ "<AssignAction><ParamUse name=\"p\"/><VariableUse name=\"last\"/></AssignAction>"
				+ "</EventHandlerClause></EventHandlerList></EventHandlerScript></AssemblyInfo>");
		// A variable is found by its identifier string; the parameter p, though used in the same
		// clause, is not a variable and gives null.
		assertSame(withVariable.getEventHandlerScript().getVariables().getVariableDecl(0), withVariable.lookupVariable("last"));
		assertNull(withVariable.lookupVariable("p"));
		// Child 0 of the AssignAction is the ParamUse source and child 1 the VariableUse target;
		// the target counts as declared because "last" is in the VariableList.
		VariableUse use = (VariableUse) withVariable.getEventHandlerScript().getEventHandlers().getEventHandlerClause(0).getAction(0).getChild(1);
		assertTrue(use.isDeclared());
		assertEquals(0, withVariable.getErrorList().size());
		assertFalse(withVariable.getReleased());
	}

	@Test
	public void undeclaredNamesAreReported() throws Exception {
		PRDAssemblyVer av = (PRDAssemblyVer) AssemblyParser.parseAssemblyXML(
				"<AssemblyInfo format=\"2\" name=\"e\" version=\"urn:palcom://u;1;;;1.0;urn:palcom://u;1\" released=\"true\">"
				+ "<DeviceDeclList><DeviceDecl urn=\"urn:palcom://d\"><Identifier id=\"device\"/></DeviceDecl></DeviceDeclList>"
				+ "<ServiceDeclList><ServiceDecl><Identifier id=\"S\"/><SingleServiceDecl urnSuffix=\"/s\">"
				+ "<Identifier id=\"s\"/><DeviceUse><Identifier id=\"ghost\"/></DeviceUse></SingleServiceDecl></ServiceDecl></ServiceDeclList>"
				+ "<ConnectionDeclList/><EventHandlerScript><VariableList/><EventHandlerList>"
				+ "<EventHandlerClause commandName=\"C\"><ServiceUse><Identifier id=\"Nope\"/></ServiceUse><CommandInfo id=\"C\" direction=\"out\"/>"
				+ "<SendMessageAction command=\"Show\"><ServiceUse><Identifier id=\"S\"/></ServiceUse><ParamUse name=\"missing\"/><ConstantUse name=\"on\"/></SendMessageAction>"
				+ "<AssignAction><ParamUse name=\"missing\"/><VariableUse name=\"nowhere\"/></AssignAction>"
				+ "</EventHandlerClause></EventHandlerList></EventHandlerScript></AssemblyInfo>");
		ArrayList errors = av.getErrorList();
		// Errors come in tree order: the service declaration, the clause's ServiceUse, the send's
		// target, its ParamUse, then the assign's ParamUse and VariableUse. The ConstantUse "on"
		// raises nothing, and the warning comes from sending to S while the ConnectionDeclList is
		// empty.
		String[] expected = {
				"Error: Unknown device ghost in declaration of service s",
				"Error: Unknown service Nope",
				"Warning: No connection declared to S",
				"Error: missing undeclared",
				"Error: missing undeclared",
				"Error: nowhere undeclared" };
		// The whole error list is the failure message, so a count mismatch shows every message
		// found.
		assertEquals(errors.toString(), expected.length, errors.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], errors.get(i).toString());
			assertNotNull(((SemanticError) errors.get(i)).getNode());
		}
		// Only the missing connection is a warning; index 2 is its place in expected.
		assertEquals(SemanticError.TYPE_WARNING, ((SemanticError) errors.get(2)).getType());
	}

	@Test
	public void versionsAreKeptAndMerged() throws Exception {
		PRDAssemblyD ad = (PRDAssemblyD) AssemblyParser.parseAssemblyXML(scriptOf("saturimeter/SaturimeterDevice.java"));
		PRDAssemblyVer v1 = ad.getPRDAssemblyVer(0);
		String user = "urn:palcom://sampleuser1131b38380573f32";
		// v2 starts as a copy of v1, made by parsing v1's XML again as text.
		PRDAssemblyVer v2 = (PRDAssemblyVer) AssemblyParser.parseAssemblyXML(new String(v1.getXMLData(), "ISO-8859-1"));
		// Giving v2 a previous and an updating part of its own makes it count as an update of v1,
		// as isUpdate checks below.
		v2.setPreviousVersionPart(new VersionPart(new DeviceID(user), "232797"));
		v2.setUpdatingVersionPart(new VersionPart(new DeviceID(user), "300000"));
		// The string lists creating part, previous part, base version and updating part, separated
		// by semicolons; the creating part kept from v1 is the same user;232797.
		assertEquals(user + ";232797;" + user + ";232797;1.0;" + user + ";300000", v2.getVersionString());

		// other holds only v1 and stays behind while ad takes v2, which gives the diff below.
		PRDAssemblyD other = new PRDAssemblyD(v1);
		assertTrue(v1.isUpdate(v2));
		assertFalse(v2.isUpdate(v1));
		assertTrue(ad.isNewVersion(v2));
		// ad takes v2 as new the first time; the second call finds it already present and returns
		// false, so the count stays at 2.
		assertTrue(ad.updateIfNewer(v2));
		assertEquals(2, ad.getNumPRDAssemblyVer());
		assertFalse(ad.updateIfNewer(v2));

		// diffAdded lists the versions of ad that other lacks, here v2 alone; merging them brings
		// other to the same two versions.
		assertEquals(1, other.diffAdded(ad).size());
		other.mergeAddedVersionsFrom(ad);
		assertEquals(2, other.getNumPRDAssemblyVer());
		assertTrue(other.hasPRDAssemblyVer(v2));

		// unrelated keeps v1's content but has a different creating part, which is enough for
		// isRelatedTo to fail and for addVersion to refuse it by returning false.
		PRDAssemblyVer unrelated = (PRDAssemblyVer) AssemblyParser.parseAssemblyXML(new String(v1.getXMLData(), "ISO-8859-1"));
		unrelated.setCreatingVersionPart(new VersionPart(new DeviceID("urn:palcom://someoneelse"), "1"));
		assertFalse(v1.isRelatedTo(unrelated));
		assertFalse(ad.addVersion(unrelated));
		// A format mismatch is not answered with false but with IllegalArgumentException, even for
		// a version that is unrelated anyway.
		unrelated.setFormat("1");
		try {
			ad.addVersion(unrelated);
			fail("format mismatch accepted");
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * An element the parser has no rule for makes it throw IllegalArgumentException instead of
	 * skipping the element.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void unknownElementIsRefused() {
		AssemblyParser.parseAssemblyXML("<AssemblyDescriptor format=\"2\" name=\"x\"><Bogus/></AssemblyDescriptor>");
	}
}
