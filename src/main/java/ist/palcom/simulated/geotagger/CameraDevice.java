package ist.palcom.simulated.geotagger;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.DeviceID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A simulated camera. Its photo service sends out the photo (photo.jpg next to this class) each
 * time a photo is taken.
 * 
 */
public class CameraDevice extends AbstractUDPDevice {

  /**
   * Created in initDevice, so takePhoto needs the device started.
   */
  private PhotoService photoService;

  public CameraDevice(DeviceID deviceID) {
    super(deviceID);
  }

  @Override
  protected void initDevice() throws IOException {
    photoService = new PhotoService(this);
    context.addServiceAtDeviceLevel(photoService);
    photoService.start();

    super.initDevice();
  }

  @Override
  protected void stopDevice() throws IOException {
    photoService.stop();
    super.stopDevice();
  }

  /**
   * Takes a photo and sends it out, on one of the device's threads (this may be called from the
   * GUI).
   */
  void takePhoto() {
    context.getScheduler().scheduleThread(new PalcomPriorityThread() {
      public void run() {
        try {
          InputStream in = CameraDevice.class.getResourceAsStream("photo.jpg");
          ByteArrayOutputStream photo = new ByteArrayOutputStream();
          byte[] buffer = new byte[4096];
          // read returns -1 at the end of the stream, which stops the loop.
          for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            photo.write(buffer, 0, n);
          }
          in.close();
          // The whole photo is read again on every call and sent as one byte array.
          photoService.photoTaken(photo.toByteArray());
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
  }
}
