package ist.palcom.visualization.engines.swing.widgets.custom;

/**
 * Window for an assembly, which is shown as a service of its device.
 */
public class PalAssemblyWindow extends PalServiceWindow {

	private static final long serialVersionUID = 1L;

	public void setTitle(String string) {
		// Every one-argument title set on an assembly window gets the Assembly prefix.
		setTitle("Assembly: " + string, this);
	}
}
