/*
 * Runs a parsed assembly script against hand-built service proxies on one scheduler. A stub
 * resource manager maps the script's declared service addresses to the LocalSIDs the proxies
 * really have and records the connection requests. A receiver thread records what reaches the
 * display proxy and what the assembly's own service emits. The test then checks the commands sent,
 * invoked and assigned, and the requests made on start and stop.
 */
package ist.palcom.assemblies;

import static org.junit.Assert.assertEquals;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDAssemblyVer;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class AssemblyTest {

	/**
	 * Src's Value event stores its parameter in last, sends it to Dst's Show and emits Result with
	 * the constant "done"; the Ask command of the assembly's own service sends last and then the
	 * constant "again" to Dst. Both services are connected to this service.
	 */
	static final String SCRIPT = "<AssemblyInfo format=\"2\" name=\"fwd\" version=\"urn:palcom://u;1;;;1.0;urn:palcom://u;1\" released=\"true\">"
			+ "<DeviceDeclList><DeviceDecl urn=\"urn:palcom://src\"><Identifier id=\"d1\"/></DeviceDecl>"
			+ "<DeviceDecl urn=\"urn:palcom://dst\"><Identifier id=\"d2\"/></DeviceDecl></DeviceDeclList>"
			+ "<ServiceDeclList><ServiceDecl><Identifier id=\"Src\"/><SingleServiceDecl urnSuffix=\"/srcservice\">"
			+ "<Identifier id=\"srcservice\"/><DeviceUse><Identifier id=\"d1\"/></DeviceUse></SingleServiceDecl></ServiceDecl>"
			+ "<ServiceDecl><Identifier id=\"Dst\"/><SingleServiceDecl urnSuffix=\"/dstservice\">"
			+ "<Identifier id=\"dstservice\"/><DeviceUse><Identifier id=\"d2\"/></DeviceUse></SingleServiceDecl></ServiceDecl></ServiceDeclList>"
			+ "<ConnectionDeclList><ConnectionDecl><ServiceUse><Identifier id=\"Src\"/></ServiceUse><ThisService/></ConnectionDecl>"
			+ "<ConnectionDecl><ServiceUse><Identifier id=\"Dst\"/></ServiceUse><ThisService/></ConnectionDecl></ConnectionDeclList>"
			+ "<EventHandlerScript><VariableList><VariableDecl type=\"text/plain\" identifier=\"last\"/></VariableList><EventHandlerList>"
			+ "<EventHandlerClause commandName=\"Value\"><ServiceUse><Identifier id=\"Src\"/></ServiceUse>"
			+ "<CommandInfo id=\"Value\" direction=\"out\"><ParamInfo id=\"value\" type=\"text/plain\"/></CommandInfo>"
			+ "<AssignAction><ParamUse name=\"value\"/><VariableUse name=\"last\"/></AssignAction>"
			+ "<SendMessageAction command=\"Show\"><ServiceUse><Identifier id=\"Dst\"/></ServiceUse><ParamUse name=\"value\"/></SendMessageAction>"
			+ "<InvokeAction command=\"Result\"><ConstantUse name=\"done\"/></InvokeAction></EventHandlerClause>"
			+ "<EventHandlerClause commandName=\"Ask\"><ThisService/><CommandInfo id=\"Ask\" direction=\"in\"/>"
			+ "<SendMessageAction command=\"Show\"><ServiceUse><Identifier id=\"Dst\"/></ServiceUse><VariableUse name=\"last\"/></SendMessageAction>"
			+ "<SendMessageAction command=\"Show\"><ServiceUse><Identifier id=\"Dst\"/></ServiceUse><ConstantUse name=\"again\"/></SendMessageAction>"
			+ "</EventHandlerClause></EventHandlerList></EventHandlerScript></AssemblyInfo>";

	/**
	 * These are the addresses the proxies really have; they differ from the declared urns, so
	 * binding has to go through lookupService. OWN is the assembly's own service.
	 */
	static final LocalSID SRC = new LocalSID(new DeviceID("X:src"), "1");
	static final LocalSID DST = new LocalSID(new DeviceID("X:dst"), "1");
	static final LocalSID OWN = new LocalSID(new DeviceID("X:here"), "7");

	/** Knows the two services as discovered under other LocalSIDs; records the connections asked for. */
	static class Resources implements IResourceManager {
		ArrayList requests = new ArrayList();

		/**
		 * Declared addresses are compared by their string form, the device urn followed by the
		 * service suffix; any other address is unknown and gives null.
		 */
		public LocalSID lookupService(LocalSID declared) {
			if (declared.toString().equals("urn:palcom://src/srcservice"))
				return SRC;
			return declared.toString().equals("urn:palcom://dst/dstservice") ? DST : null;
		}

		public void requestConnection(LocalSID provider, LocalSID customer) {
			// Requests are kept in the order the assembly makes them, with the LocalSIDs as they
			// print.
			requests.add(provider + " -> " + customer);
		}

		public void requestDisconnection(LocalSID provider, LocalSID customer) {
			requests.add(provider + " -/> " + customer);
		}
	}

	/** Records each command it receives as "id:data". */
	static class Receiver extends PalcomPriorityThread {
		ArrayList got = new ArrayList();

		public void run() {
			while (true) {
				Command c = ((CommandEvent) waitEvent()).getCommand();
				// Only the first parameter is recorded; a command without parameters is recorded
				// as "id:".
				got.add(c.getID() + ":" + (c.getNumParam() > 0 ? new String(c.getParam(0).getData()) : ""));
			}
		}
	}

	/**
	 * Builds a proxy for sid that offers one command, with one text/plain parameter unless param
	 * is null.
	 */
	static ServiceProxy proxy(LocalSID sid, String command, String direction, String param) {
		ServiceProxy sp = new ServiceProxy(sid.toString());
		sp.getInfo().setLocalSID(sid);
		Command c = new Command(command, direction);
		if (param != null)
			c.addParamAndInfo(new Param(param, "text/plain"));
		sp.addControlItemAndInfo(c);
		return sp;
	}

	@Test
	public void scriptSendsInvokesAndAssigns() throws Exception {
		PRDAssemblyVer av = (PRDAssemblyVer) AssemblyParser.parseAssemblyXML(SCRIPT);
		ServiceProxy own = proxy(OWN, "Result", "out", "r");
		own.addControlItemAndInfo(new Command("Ask", "in"));
		// The own proxy's description becomes the version's service description, which gives the
		// script a Result out-command and an Ask in-command.
		av.setPRDServiceFMDescription((PRDServiceFMDescription) own.getInfo());
		Resources resources = new Resources();
		PalcomScheduler scheduler = new PalcomScheduler();
		Assembly assembly = new Assembly(av, resources, OWN);
		// Starting asks for one connection per ConnectionDecl, in declaration order, with the
		// declared address as provider and OWN as customer.
		assembly.start(scheduler);
		assertEquals(Arrays.asList("urn:palcom://src/srcservice -> X:here/7", "urn:palcom://dst/dstservice -> X:here/7"),
				resources.requests);

		ServiceProxy src = proxy(SRC, "Value", "out", "value");
		ServiceProxy dst = proxy(DST, "Show", "in", "v");
		// A service the script does not declare is not bound.
		ServiceProxy other = proxy(new LocalSID(new DeviceID("X:other"), "1"), "Value", "out", "value");
		// A proxy is bound when its LocalSID is what lookupService returned for a declared
		// service; other matches none and stays unbound.
		assembly.addServiceProxy(src);
		assembly.addServiceProxy(dst);
		assembly.addServiceProxy(other);
		Receiver receiver = new Receiver();
		scheduler.scheduleThread(receiver);
		// The receiver sees both the Show commands arriving at dst and the out-commands of the
		// assembly's own service, in the order they are delivered.
		dst.addInCommandReceiver(receiver);
		assembly.getServiceProxy().addOutCommandReceiver(receiver);

		Command value = new Command("Value", "out");
		value.addParamAndInfo(new Param("value", "text/plain", "42".getBytes()));
		// Updating src fires the Value clause; the update on other fires nothing, since that proxy
		// is not bound.
		src.update(value);
		other.update(value);
		((Command) assembly.getServiceProxy().findItem("Ask")).invoke();
		// Running processes the queued events: the Value clause first, then Ask, which reads last
		// after the assignment has set it to "42".
		scheduler.run();

		// two sends to one command in one clause go out with their own values, in order
		assertEquals(Arrays.asList("Show:42", "Result:done", "Show:42", "Show:again"), receiver.got);
		assertEquals("42", new String(av.lookupVariable("last").value));

		// Once dst is unbound, another Value event adds only Result:done to what the receiver got.
		assembly.removeServiceProxy(dst);
		src.update(value);
		scheduler.run();
		// Nothing is sent to an unbound service; the rest of the clause still runs.
		assertEquals(Arrays.asList("Show:42", "Result:done", "Show:42", "Show:again", "Result:done"), receiver.got);
		assembly.stop();
		// Stopping requests disconnection; the first request after the two connection requests
		// concerns Src.
		assertEquals("urn:palcom://src/srcservice -/> X:here/7", resources.requests.get(2));
	}
}
