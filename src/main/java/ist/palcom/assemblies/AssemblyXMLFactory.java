/*
 * Returns a new, empty node of the assembly AST for each tag name of an assembly document. Names
 * are compared exactly and case-sensitively in a chain of equals tests, and the first match wins.
 * A tag listed here is therefore answered before FunctionInfoXMLFactory sees it. AssemblyParser
 * builds on this mapping to add urn addresses and base versions.
 */
package ist.palcom.assemblies;

import ist.palcom.resource.descriptor.AltServiceDecl;
import ist.palcom.resource.descriptor.AltServiceDeclList;
import ist.palcom.resource.descriptor.AssignAction;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.ConnectionDecl;
import ist.palcom.resource.descriptor.ConnectionDeclList;
import ist.palcom.resource.descriptor.ConstantUse;
import ist.palcom.resource.descriptor.DeviceDecl;
import ist.palcom.resource.descriptor.DeviceDeclList;
import ist.palcom.resource.descriptor.DeviceUse;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.EventHandlerList;
import ist.palcom.resource.descriptor.EventHandlerScript;
import ist.palcom.resource.descriptor.Identifier;
import ist.palcom.resource.descriptor.InvokeAction;
import ist.palcom.resource.descriptor.MissingUse;
import ist.palcom.resource.descriptor.PRDAssemblyD;
import ist.palcom.resource.descriptor.PRDAssemblyVer;
import ist.palcom.resource.descriptor.ParamInfo;
import ist.palcom.resource.descriptor.ParamUse;
import ist.palcom.resource.descriptor.SelfTestAction;
import ist.palcom.resource.descriptor.SendMessageAction;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceDeclList;
import ist.palcom.resource.descriptor.ServiceUse;
import ist.palcom.resource.descriptor.SingleServiceDecl;
import ist.palcom.resource.descriptor.ThisProviderService;
import ist.palcom.resource.descriptor.ThisService;
import ist.palcom.resource.descriptor.VariableDecl;
import ist.palcom.resource.descriptor.VariableList;
import ist.palcom.resource.descriptor.VariableUse;
import ist.palcom.resource.function.FunctionInfoXMLFactory;
import ist.palcom.xml.XMLException;
import ist.palcom.xml.XMLRepresentable;

/**
 * A XMLFactory for assembly descriptors and their versions. Besides the assembly tags it knows
 * the long names "CommandInfo" and "ParamInfo" that assembly scripts use for the elements written
 * as "CmdI" and "PI"; all other tags go to {@link FunctionInfoXMLFactory}.
 */
public class AssemblyXMLFactory extends FunctionInfoXMLFactory {

	/**
	 * @param tagName the tag for creation
	 * @return the new object
	 * @throws XMLException thrown if the tag is unknown
	 */
	@Override
	protected XMLRepresentable createFromTagName(String tagName)
			throws XMLException {
		// AssemblyDescriptor gives the descriptor that holds the versions; CommandLineAssembler
		// and the load command both take its version at index 0.
		if (tagName.equals("AssemblyDescriptor")) {
			return new PRDAssemblyD();
		} else if (tagName.equals("AssemblyInfo")) {
			// AssemblyInfo is a single version; AssemblyManager's load command accepts it on its
			// own as well as inside a descriptor.
			return new PRDAssemblyVer();
		} else if (tagName.equals("DeviceDeclList")) {
			return new DeviceDeclList();
		} else if (tagName.equals("DeviceDecl")) {
			// When a script gives a urn attribute on this element, AssemblyParser sets the device
			// address from it and records the urn under the declaration's identifier.
			return new DeviceDecl();
		} else if (tagName.equals("Identifier")) {
			return new Identifier();
		} else if (tagName.equals("ServiceDeclList")) {
			return new ServiceDeclList();
		} else if (tagName.equals("ServiceDecl")) {
			return new ServiceDecl();
		} else if (tagName.equals("SingleServiceDecl")) {
			// AssemblyParser turns this element's urnSuffix into a LocalSID only if its device's
			// urn was already recorded, which happens when that DeviceDecl is read, so the device
			// must come earlier in the document.
			return new SingleServiceDecl();
		} else if (tagName.equals("AltServiceDeclList")) {
			return new AltServiceDeclList();
		} else if (tagName.equals("AltServiceDecl")) {
			return new AltServiceDecl();
		} else if (tagName.equals("DeviceUse")) {
			return new DeviceUse();
		} else if (tagName.equals("ConnectionDeclList")) {
			return new ConnectionDeclList();
		} else if (tagName.equals("ConnectionDecl")) {
			return new ConnectionDecl();
		} else if (tagName.equals("ServiceUse")) {
			return new ServiceUse();
		} else if (tagName.equals("ThisService")) {
			// Assembly resolves ThisService to its own service proxy and its own LocalSID rather
			// than to a bound proxy.
			return new ThisService();
		} else if (tagName.equals("ThisProviderService")) {
			return new ThisProviderService();
		} else if (tagName.equals("EventHandlerScript")) {
			return new EventHandlerScript();
		} else if (tagName.equals("VariableList")) {
			return new VariableList();
		} else if (tagName.equals("VariableDecl")) {
			return new VariableDecl();
		} else if (tagName.equals("EventHandlerList")) {
			return new EventHandlerList();
		} else if (tagName.equals("EventHandlerClause")) {
			return new EventHandlerClause();
		} else if (tagName.equals("CommandInfo")) {
			return new CommandInfo();
		} else if (tagName.equals("ParamInfo")) {
			return new ParamInfo();
		} else if (tagName.equals("SendMessageAction")) {
			// At run time a SendMessageAction invokes the command on the proxy of the service it
			// names, while an InvokeAction always targets the assembly's own service proxy.
			return new SendMessageAction();
		} else if (tagName.equals("InvokeAction")) {
			return new InvokeAction();
		} else if (tagName.equals("SelfTestAction")) {
			return new SelfTestAction();
		} else if (tagName.equals("AssignAction")) {
			// Assembly runs an AssignAction by storing the value of its parameter use, read
			// against the triggering event, in the declared variable's value field.
			return new AssignAction();
		} else if (tagName.equals("ParamUse")) {
			// ParamUse is what an AssignAction reads its value from, through getValue with the
			// event that triggered the clause.
			return new ParamUse();
		} else if (tagName.equals("VariableUse")) {
			return new VariableUse();
		} else if (tagName.equals("ConstantUse")) {
			return new ConstantUse();
		} else if (tagName.equals("MissingUse")) {
			return new MissingUse();
		}
		// Any tag not matched above falls through here, including those the function-info factory
		// knows; a new assembly tag needs its branch before this line.
		return super.createFromTagName(tagName);
	}

}
