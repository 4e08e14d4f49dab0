/*
 * Mirrors what discovery reports about devices, their services, connections and assemblies into a
 * tree of hgraph nodes under mirrorNode, and fetches assembly descriptions from assembly manager
 * services. A discovery thread adds new nodes, mostly by asking secretNode's generic invokator to
 * run cmd_addchild or cmd_setvalue, and flips an "Is Alive" value when items come and go. When an
 * assembly service is found, its hgraph path is stored under the assembly name and the owning
 * device's AssemblyManager is connected; list_loaded and read_loaded replies reach a command
 * thread, which turns the returned XML into a description node. Maps and lists are shared by four
 * threads, and the threads are scheduled only by start.
 */
package ist.palcom.services.overview;

import ist.palcom.assemblies.AssemblyXMLFactory;
import ist.palcom.base.HashMap;
import ist.palcom.connections.Connection;
import ist.palcom.connections.ConnectionEvent;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.GenericDevice;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Action;
import ist.palcom.resource.descriptor.AssignAction;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.CommandInfo;
import ist.palcom.resource.descriptor.ConnectionDecl;
import ist.palcom.resource.descriptor.ConstantUse;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.EventHandlerClause;
import ist.palcom.resource.descriptor.EventHandlerScript;
import ist.palcom.resource.descriptor.GroupInfo;
import ist.palcom.resource.descriptor.InvokeAction;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.MimeType;
import ist.palcom.resource.descriptor.PRDAssemblyVer;
import ist.palcom.resource.descriptor.PRDConnection;
import ist.palcom.resource.descriptor.PRDData;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceFMDescription;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.PRDSubList;
import ist.palcom.resource.descriptor.ParamInfo;
import ist.palcom.resource.descriptor.ParamUse;
import ist.palcom.resource.descriptor.SendMessageAction;
import ist.palcom.resource.descriptor.ServiceDecl;
import ist.palcom.resource.descriptor.ServiceExp;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.descriptor.ServiceUse;
import ist.palcom.resource.descriptor.SingleServiceDecl;
import ist.palcom.resource.descriptor.ThisProviderService;
import ist.palcom.resource.descriptor.ThisService;
import ist.palcom.resource.descriptor.VariableUse;
import ist.palcom.services.ServiceProxyEvent;
import ist.palcom.visualization.AbstractAccompliceService;
import ist.palcom.visualization.hgraphproxy.AssemblyWindowHgraphProxy;
import ist.palcom.visualization.hgraphproxy.ConnectionHgraphProxy;
import ist.palcom.visualization.hgraphproxy.DeviceWindowHgraphProxy;
import ist.palcom.visualization.hgraphproxy.ServiceWindowHgraphProxy;
import ist.palcom.xml.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Accomplice service that mirrors discovered devices, services, connections
 * and assemblies into an hgraph.
 */
public class PalOverviewBrowserAccompliceService extends AbstractAccompliceService {

  /**
   * Created in start rather than in the constructor; it receives every discovery callback: device,
   * service list, connection and description.
   */
  private DiscoveryListenerThread discThread;
  private DeviceContext context;

  /**
   * Used as the invoker for cmd_setvalue and cmd_addchild on paths under mirrorNode.
   */
  private HgraphNode secretNode;

  /**
   * LocalSIDs of announced "Assembly" sublists whose service list has not been handled yet; an
   * entry is removed once a matching list arrives.
   */
  private ArrayList listenForAssemblies;
  /**
   * Device ID string to the LocalSID of that device's AssemblyManager service; a later manager on
   * the same device overwrites the entry.
   */
  private HashMap assemblyManagers;
  /**
   * Assembly name to the hgraph path where its description node must be attached once it arrives.
   */
  private HashMap missingAssemblyDescriptions;
  /**
   * Manager SIDs with an open connection; together with pendingConnections it stops duplicate
   * connects to one device.
   */
  private ArrayList connectedAssemblyManagers;
  /**
   * Manager SIDs passed to connectTo whose connection has not been created yet.
   */
  private ArrayList pendingConnections;
  /**
   * Assembly name to the device ID string that hosts it; also decides when a manager connection
   * can be closed.
   */
  private HashMap assIDDevIDMapping;
  /**
   * Device ID string to the remote ServiceProxy used to send list_loaded and read_loaded.
   */
  private HashMap devIDProxyMapping;
  private ServiceUPThread supThread;
  private ProxyListener proxyListener;
  private AssCommandThread assCommandThread;

  private AssemblyXMLFactory assXMLFactory;

  /**
   * Initializes a new PalOverviewBrowserAccompliceService object.
   * @param context the device context to run in.
   * @throws IOException
   */
  public PalOverviewBrowserAccompliceService(DeviceContext context)
      throws IOException {
    super("Overview Browser Accomplice Service", "mirrorIn", "mirrorOut",
        context);
    this.context = context;

    // secretNode is attached here, so the threads can use its invokator once start has run.
    secretNode = new HgraphNode("secret node");
    addNodeChild(secretNode, null);

    listenForAssemblies = new ArrayList();
    assemblyManagers = new HashMap();
    missingAssemblyDescriptions = new HashMap();
    connectedAssemblyManagers = new ArrayList();
    pendingConnections = new ArrayList();
    assIDDevIDMapping = new HashMap();
    devIDProxyMapping = new HashMap();

    assXMLFactory = new AssemblyXMLFactory();

    // The three threads are only constructed here; start schedules them.
    supThread = new ServiceUPThread();
    proxyListener = new ProxyListener();
    assCommandThread = new AssCommandThread();
  }

  @Override
  public void start() throws IOException {
    // The base class is started first, then the threads are scheduled and registered as receivers.
    super.start();
    discThread = new DiscoveryListenerThread();
    context.getScheduler().scheduleThread(discThread);
    // Subscribes to device info; per-device service list and connection subscriptions are added
    // later, when each device is first seen.
    context.getResourceManager2().updatePRDDeviceReceiver(discThread);
    context.getScheduler().scheduleThread(supThread);
    context.getScheduler().scheduleThread(proxyListener);
    context.getScheduler().scheduleThread(assCommandThread);
    // Command traffic on this service's own proxy also goes to the command thread, in both
    // directions.
    getServiceProxy().addInCommandReceiver(assCommandThread);
    getServiceProxy().addOutCommandReceiver(assCommandThread);
    // Proxy activation events go to ProxyListener, which requests the assembly list.
    addServiceProxyListener(proxyListener);
  }

  private class DiscoveryListenerThread extends PalcomPriorityThread {
    @Override
    public void run() {
      Event event;
      while (true) {
        // Blocks until the resource manager delivers the next event; events that are not
        // InfoEvents are ignored.
        event = waitEvent();
        if (event instanceof InfoEvent) {
          PRDData prdData = ((InfoEvent) event).getInfo();

          // A kept info means the item is present or updated; otherwise it has disappeared, and
          // only its "Is Alive" value is cleared.
          if (((InfoEvent) event).infoShouldBeKept()) {
            if (prdData instanceof PRDDevice) {
              PRDDevice dev = (PRDDevice) prdData;
              // A known device is only marked alive again; a new device gets a node and
              // subscriptions, so subscriptions are made once per device ID while its node exists.
              if (mirrorNode.hasChildNamed(dev.getDeviceID().getString())) {
                secretNode.getFuncFunc().getGenericInvokator().invoke(
                    "cmd_setvalue",
                    new Path(dev.getDeviceID().getString(), mirrorNode.getPath()
                        .getPathArray()), new Value("Is Alive", "true"));
              } else {
                mirrorNode.addNodeChild(prddeviceToHgraph(dev), null);
                context.getResourceManager2().updatePRDServiceListReceiver(
                    dev.getDeviceID(), discThread);
                context.getResourceManager2().updatePRDConnectionReceiver(
                    dev.getDeviceID(), discThread);
              }

            } else if (prdData instanceof PRDServiceList) {
              PRDServiceList sList = (PRDServiceList) prdData;
              Path parentPath = new Path(sList.getLocalSID().getDeviceID()
                  .getString(), mirrorNode.getPath().getPathArray());

              if (sList.getLocalSID().getServicePartID() != null) {
                parentPath = new Path(sList.getLocalSID().getServicePartID(),
                    parentPath.getPathArray());
              }
              PRDService prdService;

              // Iterate through each item in each PRDServiceList
              for (int i = 0; i < sList.getNumPRDServiceListItem(); i++) {
                if (sList.getPRDServiceListItem(i) instanceof PRDService) {
                  // Found a service
                  prdService = (PRDService) sList.getPRDServiceListItem(i);

                  // Only services with no node under their device yet are added, so repeated
                  // service lists do not duplicate nodes.
                  if (findPath(prdService.getLocalSID().getDeviceID()
                      .getString(), prdService.getLocalSID().getServicePartID()) == null) {
                    // This service is not yet bound to a path

                    boolean isAss = false;
                    LocalSID ls = null;
                    // Compares the SID of the list just delivered with the stored sublist SIDs,
                    // comparing device IDs by their string form; a match means the services in
                    // this list are assemblies.
                    if (!listenForAssemblies.isEmpty()) {
                      // If an assembly has been announced we check if this
                      // service is listed in the announcement

                      Iterator iter = listenForAssemblies.iterator();

                      while (iter.hasNext()) {
                        ls = (LocalSID) iter.next();

                        if (ls.getDeviceID().toString().equals(
                            sList.getLocalSID().getDeviceID().toString())
                            && ls.getServicePartID().equals(
                                sList.getLocalSID().getServicePartID())) {
                          // It was
                          isAss = true;
                          break;
                        }
                      }
                    }
                    if (isAss) {

                      // The matching entry is consumed, so later lists with the same SID are
                      // treated as plain services.
                      listenForAssemblies.remove(ls);
                      Path newPath = new Path(prdService.getLocalSID()
                          .getDeviceID().getString(), mirrorNode.getPath()
                          .getPathArray());

                      // The assembly node goes under the device node, at mirrorNode/deviceID.
                      secretNode.getFuncFunc().getGenericInvokator().invoke(
                          "cmd_addchild", newPath,
                          new Value("", prdassemblyToHgraph(prdService)));

                      Path assPath = new Path(prdService.getLocalSID()
                          .getServicePartID(), newPath.getPathArray());

                      // The key drops the last 8 characters of the service name, e.g.
                      // "abcdefgh12345678" gives "abcdefgh"; a name shorter than 8 characters
                      // makes substring throw. The key has to equal the PRDAssemblyVer name that
                      // later comes back, because the description lookup uses it.
                      addMissingAssemblyDisc(prdService.getLocalSID()
                          .getDeviceID().toString(), prdService.getName()
                          .substring(0, prdService.getName().length() - 8),
                          assPath);

                      // The description arrives later as a PRDServiceFMDescription and is attached
                      // under the service node.
                      if (prdService.getHasDesc()) {
                        context.getResourceManager2()
                            .updatePRDServiceFMDescriptionReceiver(
                                prdService.getLocalSID(), discThread);
                      }
                    } else {

                      Path newPath = new Path(prdService.getLocalSID()
                          .getDeviceID().getString(), mirrorNode.getPath()
                          .getPathArray());

                      secretNode.getFuncFunc().getGenericInvokator().invoke(
                          "cmd_addchild", newPath,
                          new Value("", prdserviceToHgraph(prdService)));

                      if (prdService.getHasDesc()) {
                        context.getResourceManager2()
                            .updatePRDServiceFMDescriptionReceiver(
                                prdService.getLocalSID(), discThread);
                      }

                      // The exact name "AssemblyManager" marks the manager; from then on
                      // assemblies on this device can be fetched through it.
                      if (prdService.getName().equals("AssemblyManager")) {
                        addAssemblyManagerSID(prdService.getLocalSID()
                            .getDeviceID().toString(), prdService.getLocalSID());
                      }
                    }
                  }
                } else if (sList.getPRDServiceListItem(i) instanceof PRDSubList) {
                  PRDSubList subList = (PRDSubList) sList
                      .getPRDServiceListItem(i);

                  if (subList.getKindAsString().equals("Assembly")) {
                    // The SID joins the parent list's device ID with the sublist's part ID;
                    // subscribing to it makes the assembly services arrive as a separate
                    // PRDServiceList.
                    LocalSID lSid = new LocalSID(sList.getLocalSID()
                        .getDeviceID(), subList.getListLocalSID()
                        .getServicePartID());
                    listenForAssemblies.add(lSid);
                    context.getResourceManager2().updatePRDServiceListReceiver(
                        lSid, discThread);
                  } else {
                    System.out.println("HUH???");
                  }
                } else {
                  System.out.println("HUH: "
                      + sList.getPRDServiceListItem(i).getClass()
                          .getCanonicalName());
                }
              }

            } else if (prdData instanceof PRDConnection) {
              // Connections are keyed by their name directly under mirrorNode, not under a device.
              if (mirrorNode.hasChildNamed(((PRDConnection) prdData).getName())) {
                secretNode.getFuncFunc().getGenericInvokator().invoke(
                    "cmd_setvalue",
                    new Path(((PRDConnection) prdData).getName(), mirrorNode
                        .getPath().getPathArray()), new Value("Is Alive",
                        "true"));
              } else {
                mirrorNode.addNodeChild(
                    prdconnectionToHgraph((PRDConnection) prdData), null);
              }
            } else if (prdData instanceof PRDServiceFMDescription) {
              PRDServiceFMDescription tmp = (PRDServiceFMDescription) prdData;
              IHgraphNode desc = prdservicefmdescriptionToHgraph(tmp);
              // The path is mirrorNode/deviceID/servicePartID, i.e. the service node created when
              // the service was listed.
              Path newPath = new Path(tmp.getLocalSID().getDeviceID()
                  .toString(), mirrorNode.getPath().getPathArray());
              newPath = new Path(tmp.getLocalSID().getServicePartID(), newPath
                  .getPathArray());
              secretNode.getFuncFunc().getGenericInvokator().invoke(
                  "cmd_addchild", newPath, new Value("", desc));
            } else {
              System.out.println(prdData.getClass().getName());
            }
          } else {
            // Disappearing items are never removed; only their "Is Alive" value becomes "false",
            // and only if a node exists.
            if (prdData instanceof PRDDevice) {
              if (mirrorNode.hasChildNamed(((PRDDevice) prdData).getDeviceID()
                  .getString())) {
                secretNode.getFuncFunc().getGenericInvokator().invoke(
                    "cmd_setvalue",
                    new Path(((PRDDevice) prdData).getDeviceID().getString(),
                        mirrorNode.getPath().getPathArray()), new Value(
                        "Is Alive", "false"));
              }
            } else if (prdData instanceof PRDConnection) {
              if (mirrorNode.hasChildNamed(((PRDConnection) prdData)
                  .getName())) {
                secretNode.getFuncFunc().getGenericInvokator().invoke(
                    "cmd_setvalue",
                    new Path(((PRDConnection) prdData).getName(), mirrorNode
                        .getPath().getPathArray()), new Value("Is Alive",
                        "false"));
              }
            } else {
              System.out.println(prdData.getClass().getName());
            }
          }
        }
      }
    }
  }

  /**
   * Looks two levels deep: a mirrorNode child named devID, then a child of it named id, and
   * returns the first such path or null. If several children share the device name, each is
   * searched until a match is found.
   */
  private Path findPath(String devID, String id) {
    Path tmp = null;
    Iterator iter = mirrorNode.getChildIterator();
    IHgraphNode nn;
    IHgraphNode tt;
    while (iter.hasNext()) {
      nn = (IHgraphNode) iter.next();
      if (nn.getNodeName().equals(devID)) {
        Iterator iter2 = nn.getChildIterator();
        while (iter2.hasNext()) {
          tt = (IHgraphNode) iter2.next();
          if (tt.getNodeName().equals(id)) {
            tmp = tt.getPath();
            break;
          }
        }
        if (tmp != null) {
          return tmp;
        }
      }
    }
    return tmp;
  }

  /**
   * Keyed by device ID string, so each device keeps at most one manager SID.
   */
  private void addAssemblyManagerSID(String key, LocalSID sid) {
    assemblyManagers.put(key, sid);
  }

  /**
   * Records where the assembly's description goes and which device hosts it, then connects to that
   * device's manager unless a connection is pending or open. No connection is made if the manager
   * has not been seen yet. Example: assembly "A" on device D with manager M known, nothing pending
   * or connected for D, so M is added to pending and connected; a second assembly on D then finds
   * M in pending and skips connecting.
   */
  private void addMissingAssemblyDisc(String deviceID, String key, Path path) {
    missingAssemblyDescriptions.put(key, path);
    assIDDevIDMapping.put(key, deviceID);
    boolean reconnect = true;
    if (assemblyManagers.get(deviceID) != null) {
      Iterator iter = pendingConnections.iterator();
      while (iter.hasNext()) {
        if (((LocalSID) iter.next()).getDeviceID().toString().equals(deviceID)) {
          reconnect = false;
          break;
        }
      }
      if (reconnect) {
        iter = connectedAssemblyManagers.iterator();
        while (iter.hasNext()) {
          if (((LocalSID) iter.next()).getDeviceID().toString()
              .equals(deviceID)) {
            reconnect = false;
            break;
          }
        }
      }
      if (reconnect) {
        // Added to pending before connectTo so connectionCreated can find it by remote device ID.
        pendingConnections.add(assemblyManagers.get(deviceID));
        connectTo((LocalSID) assemblyManagers.get(deviceID));
      }
    }
  }

  /**
   * Registers the command thread on the proxy first so the "loaded list" reply reaches it, then
   * invokes list_loaded with no parameters set; a proxy without that item makes the cast result
   * null and invoke throws.
   */
  public void getAssList(ServiceProxy prox) {
    prox.addInCommandReceiver(assCommandThread);
    prox.addOutCommandReceiver(assCommandThread);
    Command loaded = (Command) prox.findItem("list_loaded");
    loaded.invoke();
  }

  @Override
  protected void connectionCreated(Connection connection) {
    // Every connection reports its disconnect to ServiceUPThread, which clears the manager from
    // both lists.
    connection.addDisconnectReceiver(supThread);
    Iterator iter = pendingConnections.iterator();
    LocalSID conn = null;
    while (iter.hasNext()) {
      LocalSID tmp = (LocalSID) iter.next();
      // Matches on the remote device ID only; a pending manager SID for that device is moved to
      // connected.
      if (tmp.getDeviceID().toString().equals(
          connection.getRemoteDeviceID().toString())) {
        conn = tmp;
        break;
      }
    }
    if (conn != null) {
      pendingConnections.remove(conn);
      connectedAssemblyManagers.add(conn);
      if (getRemoteServiceProxy(conn) != null) {
        // An existing proxy for the device is kept, whereas ProxyListener overwrites the mapping.
        if (!devIDProxyMapping.containsKey(getRemoteServiceProxy(conn)
            .getDeviceID().toString())) {
          devIDProxyMapping.put(getRemoteServiceProxy(conn).getDeviceID()
              .toString(), getRemoteServiceProxy(conn));
        }
        getAssList(getRemoteServiceProxy(conn));
      }
    }
  }

  private class AssCommandThread extends PalcomPriorityThread {
    @Override
    public void run() {
      CommandEvent event;
      Command cmd;
      while (true) {
        // Every event is cast to CommandEvent; any other event type would throw
        // ClassCastException.
        event = (CommandEvent) waitEvent();

        if (event.getCommand().getID().equals("loaded list")) {
          // The payload is decoded with the platform default charset.
          String data = new String(event.getCommand().getParam(0).getData());
          if (!"no assemblies".equals(data)) {
            // Each line looks like "x:name"; the part after the first colon is the assembly name,
            // and the line index is the number passed to read_loaded. Example: "p:Foo\nq:Bar" with
            // only Bar awaited from device D gives one read_loaded call with "1" on D's proxy. A
            // line without a colon throws ArrayIndexOutOfBoundsException.
            String[] tmp = data.split("\n");
            String devID;
            String[] tmp2;
            ServiceProxy prox;
            for (int i = 0; i < tmp.length; i++) {
              tmp2 = tmp[i].split(":");
              // Only assemblies still awaiting a description have a device entry, so others are
              // skipped.
              devID = (String) assIDDevIDMapping.get(tmp2[1]);
              if (devID != null) {
                prox = (ServiceProxy) devIDProxyMapping.get(devID);
                if (prox != null) {
                  cmd = (Command) prox.findItem("read_loaded");
                  // The same command item is reused: its first parameter is overwritten before
                  // each invoke.
                  cmd.getParam(0).setData(("" + i).getBytes());
                  cmd.invoke();
                }
              }
            }
          }
        } else if (event.getCommand().getID().equals("ai")) {
          byte[] byteAss = event.getCommand().getParam(0).getData();

          if (byteAss != null) {
            try {
              // The reply bytes are parsed as XML; the result must be a PRDAssemblyVer or the cast
              // throws.
              PRDAssemblyVer assVer = (PRDAssemblyVer) assXMLFactory
                  .createFromXMLData(byteAss, 0, byteAss.length);
              Path path = (Path) missingAssemblyDescriptions.get(assVer
                  .getName());
              // The entries are removed before the disconnect check, so the current assembly does
              // not keep the connection open.
              missingAssemblyDescriptions.remove(assVer.getName());

              // Check if we should disconnect
              String devID = (String) assIDDevIDMapping.get(assVer.getName());
              assIDDevIDMapping.remove(assVer.getName());
              // The connection is kept if any element of the mapping's iterator still equals this
              // device ID; otherwise the proxy mapping is dropped and the manager is disconnected.
              Iterator iter = assIDDevIDMapping.iterator();
              boolean disconnect = true;
              while (iter.hasNext()) {
                String tmpID = (String) iter.next();
                if (tmpID.equals(devID)) {
                  disconnect = false;
                  break;
                }
              }
              if (disconnect && devID != null) {
                ServiceProxy prox = (ServiceProxy) devIDProxyMapping
                    .get(devID);
                devIDProxyMapping.remove(devID);
                try {
                  disconnectFrom(prox.getLocalSID());
                } catch (IOException e) {
                  e.printStackTrace();
                }
              }

              // Wrap up to hgraph
              IHgraphNode node = prdassemblyfmdescriptionToHgraph(assVer);
              // The description node is attached at the path recorded when the assembly service
              // was found.
              secretNode.getFuncFunc().getGenericInvokator().invoke(
                  "cmd_addchild", path, new Value("", node));
            } catch (XMLException e) {
              e.printStackTrace();
            }

          }

        }
      }
    }
  }

  public class ProxyListener extends PalcomPriorityThread {
    @Override
    public void run() {
      while (true) {
        ServiceProxyEvent spe = (ServiceProxyEvent) waitEvent();
        // Only activations are handled; the proxy is stored per device, replacing any earlier one,
        // and the assembly list is requested.
        if (spe.isActive()) {
          devIDProxyMapping.put(spe.getServiceProxy().getDeviceID().toString(),
              spe.getServiceProxy());
          getAssList(spe.getServiceProxy());
        }
      }
    }
  }

  private class ServiceUPThread extends PalcomPriorityThread {
    @Override
    public void run() {
      Event event;
      while (true) {
        event = waitEvent();
        if (event instanceof ConnectionEvent) {
          ConnectionEvent tmp = (ConnectionEvent) event;
          // On disconnect, the SID for the remote device leaves both lists, so a later
          // addMissingAssemblyDisc can connect again.
          if (!tmp.isConnected()) {
            Iterator iter = connectedAssemblyManagers.iterator();
            LocalSID rem = null;
            while (iter.hasNext()) {
              LocalSID sid = (LocalSID) iter.next();
              if (sid.getDeviceID().toString().equals(
                  tmp.getConnection().getRemoteDeviceID().toString())) {
                rem = sid;
                break;
              }
            }
            if (rem != null) {
              connectedAssemblyManagers.remove(rem);
              pendingConnections.remove(rem);
            }
          }
        }
      }
    }
  }

  /**
   * Numeric status and selectors are turned into decimal strings; the trailing "true" is passed
   * for every new device node.
   */
  private IHgraphNode prddeviceToHgraph(PRDDevice device) {
    return new DeviceWindowHgraphProxy(device.getName(), device.getDeviceID()
        .getString(), device.getDeviceVersion(), String.valueOf(device
        .getDeviceStatus()), String.valueOf(device.getDiscoverySelector()),
        String.valueOf(device.getRemoteConnectSelector()), "true");
  }

  /**
   * Both endpoint SIDs are split into a device ID string and a service part ID.
   */
  private IHgraphNode prdconnectionToHgraph(PRDConnection connection) {
    return new ConnectionHgraphProxy(connection.getName(), connection
        .getDeviceID().getString(), connection.getLocalSID1().getDeviceID()
        .toString(), connection.getLocalSID1().getServicePartID(), connection
        .getLocalSID2().getDeviceID().toString(), connection.getLocalSID2()
        .getServicePartID(), "true");
  }

  /**
   * Boxed conversions give "true"/"false" for flags and the signed decimal form of the
   * distribution byte.
   */
  private IHgraphNode prdserviceToHgraph(PRDService service) {
    return new ServiceWindowHgraphProxy(service.getName(), service
        .getLocalSID().getServicePartID(),
        new Byte(service.getDistribution()).toString(), new Boolean(service
            .getHasDesc()).toString(), new Boolean(service.getRemoteConnect())
            .toString(), service.getProtocol(), new Boolean(
            service.getReliable()).toString(), service.getVersionName(), service
            .getServiceHelpText(), "true");
  }

  /**
   * Takes the same fields as prdserviceToHgraph but builds an assembly window proxy instead.
   */
  private IHgraphNode prdassemblyToHgraph(PRDService service) {
    return new AssemblyWindowHgraphProxy(service.getName(), service
        .getLocalSID().getServicePartID(),
        new Byte(service.getDistribution()).toString(), new Boolean(service
            .getHasDesc()).toString(), new Boolean(service.getRemoteConnect())
            .toString(), service.getProtocol(), new Boolean(
            service.getReliable()).toString(), service.getVersionName(), service
            .getServiceHelpText(), "true");
  }

  /**
   * Only GroupInfo and CommandInfo entries become children; other control info kinds are skipped,
   * and help text is added only when present.
   */
  private IHgraphNode prdservicefmdescriptionToHgraph(
      PRDServiceFMDescription sfmd) {
    HgraphNode node = new HgraphNode("PRDServiceFMDescription");
    for (int i = 0; i < sfmd.getNumControlInfo(); i++) {
      if (sfmd.getControlInfo(i) instanceof GroupInfo) {
        node.addNodeChild(groupinfoToHgraph((GroupInfo) sfmd.getControlInfo(i)),
            null);
      } else if (sfmd.getControlInfo(i) instanceof CommandInfo) {
        node.addNodeChild(commandinfoToHgraph((CommandInfo) sfmd
            .getControlInfo(i)), null);
      }
    }
    if (sfmd.getHelp() != null) {
      node.getValueFunc().addValue(new Value("Help Text", sfmd.getHelp()), null);
    }
    return node;
  }

  /**
   * One child per parameter, each with "type" and "dataref" values, and the command's direction as
   * a value on the command node.
   */
  private IHgraphNode commandinfoToHgraph(CommandInfo info) {
    HgraphNode node = new HgraphNode(info.getID());
    ParamInfo inf;
    HgraphNode param;
    for (int i = 0; i < info.getNumParamInfo(); i++) {
      inf = info.getParamInfo(i);
      param = new HgraphNode(inf.getID());
      param.getValueFunc().addValue(new Value("type", inf.getType()), null);
      param.getValueFunc().addValue(new Value("dataref", inf.getDataRef()),
          null);
      node.addNodeChild(param, null);
    }
    node.getValueFunc().addValue(new Value("direction", info.getDirection()),
        null);
    return node;
  }

  /**
   * Recurses, so the node depth follows the group nesting in the description.
   */
  private IHgraphNode groupinfoToHgraph(GroupInfo info) {
    HgraphNode node = new HgraphNode(info.getID());
    for (int i = 0; i < info.getNumControlInfo(); i++) {
      if (info.getControlInfo(i) instanceof GroupInfo) {
        node.addNodeChild(groupinfoToHgraph((GroupInfo) info.getControlInfo(i)),
            null);
      } else if (info.getControlInfo(i) instanceof CommandInfo) {
        node.addNodeChild(commandinfoToHgraph((CommandInfo) info
            .getControlInfo(i)), null);
      }
    }
    return node;
  }

  private IHgraphNode prdassemblyfmdescriptionToHgraph(PRDAssemblyVer info) {
    HgraphNode node = new HgraphNode("PRDAssemblyFMDescription");

    // The released flag is stored as the string "true" or "false".
    if (info.getReleased()) {
      node.getValueFunc().addValue(new Value("released", "true"), null);
    } else {
      node.getValueFunc().addValue(new Value("released", "false"), null);
    }

    HgraphNode devices = new HgraphNode("devices");
    HgraphNode services = new HgraphNode("services");
    HgraphNode connections = new HgraphNode("connections");
    HgraphNode script = new HgraphNode("script");
    node.addNodeChild(devices, null);
    node.addNodeChild(services, null);
    node.addNodeChild(connections, null);
    node.addNodeChild(script, null);

    // Each device declaration becomes a value mapping its declared name to the resolved device ID
    // string.
    for (int i = 0; i < info.getDevices().getNumDeviceDecl(); i++) {
      devices.getValueFunc().addValue(
          new Value(info.getDevices().getDeviceDecl(i).getNameID().getID(),
              info.getDevices().getDeviceDecl(i).getDeviceAddress()
                  .getPRDDevice().getDeviceID().toString()), null);
    }

    for (int i = 0; i < info.getServices().getNumServiceDecl(); i++) {
      ServiceDecl sd = info.getServices().getServiceDecl(i);
      HgraphNode hsd = new HgraphNode(sd.getLocalName().getID());
      // Only single-service declarations get deviceID, localDID and localSID values; other kinds
      // leave an empty node with just the local name.
      if (sd.getDecl() instanceof SingleServiceDecl) {
        hsd.getValueFunc().addValue(
            new Value("deviceID", ((SingleServiceDecl) sd.getDecl())
                .getDeviceUse().getIdentifier().getID()), null);
        hsd.getValueFunc()
            .addValue(
                new Value("localDID", ((SingleServiceDecl) sd.getDecl())
                    .getServiceAddress().getLocalSID().getDeviceID().toString()),
                null);
        hsd.getValueFunc().addValue(
            new Value("localSID", ((SingleServiceDecl) sd.getDecl())
                .getServiceAddress().getLocalSID().getServicePartID()), null);

      }
      services.addNodeChild(hsd, null);
    }

    ServiceUse cu;
    ServiceUse pr;
    for (int i = 0; i < info.getConnections().getNumConnectionDecl(); i++) {
      ConnectionDecl cd = info.getConnections().getConnectionDecl(i);
      ServiceExp cu2 = cd.getCustomer();
      ServiceExp pr2 = cd.getProvider();
      // A connection is recorded only when one side is this assembly (ThisService or
      // ThisProviderService); the other side's identifier becomes a value with a null content.
      // Connections between two external services are left out.
      if ((cu2 instanceof ServiceUse)
          && ((pr2 instanceof ThisService) || (pr2 instanceof ThisProviderService))) {
        cu = (ServiceUse) cu2;
        connections.getValueFunc().addValue(
            new Value(cu.getIdentifier().getID(), null), null);
      } else if ((pr2 instanceof ServiceUse)
          && ((cu2 instanceof ThisService) || (cu2 instanceof ThisProviderService))) {
        pr = (ServiceUse) pr2;
        connections.getValueFunc().addValue(
            new Value(pr.getIdentifier().getID(), null), null);
      }
    }

    EventHandlerScript sc = info.getEventHandlerScript();
    HgraphNode variables = new HgraphNode("variables");

    // Each variable's type is cast to MimeType, so another type kind would throw
    // ClassCastException.
    for (int q = 0; q < sc.getVariables().getNumVariableDecl(); q++) {
      variables.getValueFunc().addValue(
          new Value(sc.getVariables().getVariableDecl(q).getIdentifier()
              .getID(), ((MimeType) sc.getVariables().getVariableDecl(q)
              .getVariableType()).getTypeName()), null);
    }

    HgraphNode eventHandlers = new HgraphNode("eventhandlers");

    script.addNodeChild(variables, null);
    script.addNodeChild(eventHandlers, null);

    for (int i = 0; i < sc.getEventHandlers().getNumEventHandlerClause(); i++) {
      EventHandlerClause ehc = sc.getEventHandlers().getEventHandlerClause(i);
      HgraphNode cl = new HgraphNode(ehc.getCommandName());
      // The "from" value is only recorded when the event handler source is a ServiceUse.
      if (ehc.getServiceExp() instanceof ServiceUse) {
        cl.getValueFunc().addValue(
            new Value("from", ((ServiceUse) ehc.getServiceExp()).getIdentifier()
                .getID()), null);
      }
      // Each parameter name adds "Param:" plus a trailing space, e.g. parameters a and b give
      // "Param:a Param:b ".
      String paramString = "";
      for (int k = 0; k < ehc.getCommandInfo().getNumParamInfo(); k++) {
        paramString += "Param:"
            + ehc.getCommandInfo().getParamInfo(k).getID();
        paramString += " ";
      }
      cl.getValueFunc().addValue(new Value("params", paramString), null);

      for (int j = 0; j < ehc.getNumAction(); j++) {
        Action action = ehc.getAction(j);

        if (action instanceof SendMessageAction) {
          // The target of a send action is cast to ServiceUse for its identifier.
          HgraphNode act = new HgraphNode("Send message to: "
              + ((ServiceUse) ((SendMessageAction) action).getServiceExp())
                  .getIdentifier().getID());
          act.getValueFunc().addValue(
              new Value("command", ((SendMessageAction) action).getCommand()),
              null);

          String parammString = "";
          // Each parameter value adds a prefix by kind plus a space, e.g. a ParamUse x then a
          // ConstantUse c gives "Param:x Const:c "; a value of another kind adds only the space.
          for (int k = 0; k < ((SendMessageAction) action).getNumParamValue(); k++) {
            if (((SendMessageAction) action).getParamValue(k) instanceof ParamUse) {
              parammString += "Param:"
                  + ((ParamUse) ((SendMessageAction) action).getParamValue(k))
                      .getName();
            } else if (((SendMessageAction) action).getParamValue(k) instanceof VariableUse) {
              parammString += "Var:"
                  + ((VariableUse) ((SendMessageAction) action).getParamValue(k))
                      .getName();
            } else if (((SendMessageAction) action).getParamValue(k) instanceof ConstantUse) {
              parammString += "Const:"
                  + ((ConstantUse) ((SendMessageAction) action).getParamValue(k))
                      .getName();
            }
            parammString += " ";
          }
          act.getValueFunc().addValue(new Value("params", parammString), null);

          cl.addNodeChild(act, null);
        } else if (action instanceof InvokeAction) {
          // Invoke actions record their parameters the same way as send actions, but have no
          // target service.
          HgraphNode act = new HgraphNode("Invoke "
              + ((InvokeAction) action).getCommand());

          String parammString = "";
          for (int k = 0; k < ((InvokeAction) action).getNumParamValue(); k++) {
            if (((InvokeAction) action).getParamValue(k) instanceof ParamUse) {
              parammString += "Param:"
                  + ((ParamUse) ((InvokeAction) action).getParamValue(k))
                      .getName();
            } else if (((InvokeAction) action).getParamValue(k) instanceof VariableUse) {
              parammString += "Var:"
                  + ((VariableUse) ((InvokeAction) action).getParamValue(k))
                      .getName();
            } else if (((InvokeAction) action).getParamValue(k) instanceof ConstantUse) {
              parammString += "Const:"
                  + ((ConstantUse) ((InvokeAction) action).getParamValue(k))
                      .getName();
            }
            parammString += " ";
          }
          act.getValueFunc().addValue(new Value("params", parammString), null);

          cl.addNodeChild(act, null);
        } else if (action instanceof AssignAction) {
          // Assign actions are only a label naming the parameter and the variable, with no values.
          HgraphNode act = new HgraphNode("Assign: "
              + ((AssignAction) action).getParamUse().getName() + " to Var: "
              + ((AssignAction) action).getVariableUse().getName());
          cl.addNodeChild(act, null);
        }

      }

      eventHandlers.addNodeChild(cl, null);
    }

    return node;
  }

  public static void main(String[] args) {
    try {
      // Builds a standalone device, adds this service at device level and starts it before running
      // the device; stop is called once run returns.
      DeviceID deviceID = new DeviceID("X:ACCDEVICE");
      GenericDevice genDev = new GenericDevice(deviceID, "accdevice");
      PalOverviewBrowserAccompliceService bb = new PalOverviewBrowserAccompliceService(
          genDev.getDeviceContext());
      genDev.getDeviceContext().addServiceAtDeviceLevel(bb);
      bb.start();
      genDev.run();
      bb.stop();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
