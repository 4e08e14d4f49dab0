package ist.palcom.visualization.hgraphproxy;

import ist.palcom.hgraph.AbstractHandler;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.Signature;
import ist.palcom.visualization.engines.Widget;

/**
 * A generic handler for a widget proxy
 * <p>
 * The avaliable functions are currently:
 * 
 * <li> CMD_SETWIDGET. Set's the proxy's widget.
 * <p> Takes one parameter, the widget.
 * 
 */
public class HgraphProxyHandler extends AbstractHandler {

	public static final String CMD_SETWIDGET = "cmd_setwidget";

	private static final String name = "Widget Peer Handler";
	private static final String description = "Handles engine events to and about widgets";
	private Signature[] handlerSignatures;
	
	private HgraphProxy widgetPeer;
	
	/**
	 * Create a new HgraphProxyHandler for the given proxy
	 */
	public HgraphProxyHandler(HgraphProxy widgetPeer) {
		// Every instance shares the same name and description; only the proxy differs.
		super(name, description);
		this.widgetPeer = widgetPeer;

		// The single signature takes one "Widget" argument for CMD_SETWIDGET.
		handlerSignatures = new Signature[1];
		handlerSignatures[0] = new Signature(new String[]{"Widget"} , CMD_SETWIDGET, "");
	}
	
	public Signature[] getSignatures() {
		return handlerSignatures;
	}

	/**
	 * Events with any other command are ignored, without even reaching the base handler.
	 */
	public void handle(HgraphEvent event) {
		if(event.getCommand().equals(CMD_SETWIDGET)) {
			// The base handler sees the event before the widget is set.
			super.handle(event);
			// The event value must hold a Widget, or the cast throws; the event's source path
			// becomes the caller path.
			widgetPeer.setWidget((Widget) event.getValue().getValue(), event.getFromPath());
		}
	}

}
