package ist.palcom.visualization.hgraphproxy;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Signature;

import java.util.Iterator;

/**
 * A generic handler for a node's hgraph proxy
 * <p>
 * The avaliable functions are currently:
 * 
 * <li> CMD_GOTNODEFILL.  Fill's this proxy with data from input.
 * <p> Takes one parameter, a NodeHgraphProxy.
 * 
 */
public class NodeHgraphProxyHandler extends AbstractHandler {

	public static final String CMD_GOTNODEFILL = "cmd_gotnodefill";

	private static final String name = "Node Hgraph Proxy Handler";
	private static final String description = "Handles node hgraph proxy fill events";
	private Signature[] handlerSignatures;
	
	private NodeHgraphProxy prox;
	
	/**
	 * Create a new NodeHgraphProxyHandler for the given proxy
	 */
	public NodeHgraphProxyHandler(NodeHgraphProxy prox) {
		super(name, description);
		this.prox = prox;

		handlerSignatures = new Signature[1];
		handlerSignatures[0] = new Signature(new String[]{"NodeHgraphProxy"} , CMD_GOTNODEFILL, "");
	}
	
	public Signature[] getSignatures() {
		return handlerSignatures;
	}

	/**
	 * Copies ppath from the received proxy, then adopts its children as hidden nodes of this
	 * proxy.
	 */
	public void handle(HgraphEvent evn) {
		if(evn.getCommand().equals(CMD_GOTNODEFILL)) {
			super.handle(evn);
			// The event value must be a NodeHgraphProxy, or the cast throws.
			NodeHgraphProxy tmp=(NodeHgraphProxy) evn.getValue().getValue();
			prox.setPPath(tmp.getPPath(), null);
			Iterator iter = tmp.getChildIterator();
			// Children are copied into an array before being added, so the source's child list is
			// not iterated while the nodes are moved.
			IHgraphNode[] children = new IHgraphNode[10];
			
			//	collect the children first, growing the array as needed
			int i=0;
			while(iter.hasNext()){
				IHgraphNode tmpNode = (IHgraphNode)iter.next();
				children[i] = tmpNode;
				i++;
				// The array grows by 10 when only one free slot is left, so the next write always
				// has room; i is the count of children stored.
				if(i == children.length-1){
					IHgraphNode[] tmpLal = new IHgraphNode[children.length+10];
					for(int j=0; j<children.length; j++){
						tmpLal[j]=children[j];
					}
					children = tmpLal;
				}
			}
			for(int k=0; k<i; k++){
				((NodeHgraphProxy)children[k]).setVisible(false);
				prox.addNodeChild(children[k], null);
			}
			
		}
	}

}
