/*
 * A simulated UDP device that creates, registers and starts an MStoneService and a
 * DiabetesService, and stops both on shutdown; its click prints a line to standard output.
 */
package ist.palcom.simulated.mstone;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.DeviceID;

import java.io.IOException;

public class MStone extends AbstractUDPDevice {

	private MStoneService						mStoneService;
	private DiabetesService						diabetesService;
	
	public MStone(DeviceID deviceID) {
		super(deviceID);
	}

	@Override
	protected void initDevice() throws IOException {
		mStoneService = new MStoneService(this, "aMStone");
		context.addServiceAtDeviceLevel(mStoneService);
		diabetesService = new DiabetesService(this, "diabetesService");
		context.addServiceAtDeviceLevel(diabetesService);

		mStoneService.start();		
		diabetesService.start();
						
		// Both services are started before the base device finishes initialising.
		super.initDevice();
	}

	@Override
	protected void stopDevice() throws IOException {
		mStoneService.stop();
		diabetesService.stop();
		
		super.stopDevice();
	}

	public void click() {
		System.out.println("click");		
	}
}
