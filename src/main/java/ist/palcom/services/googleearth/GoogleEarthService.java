/*
 * Receives photos with a coordinate string through a NewPhoto command and keeps a KML file listing
 * them. The constructor loads two templates stored next to the KML file and writes an initial KML.
 * ReceiverThread is scheduled by start. For each photo it saves the bytes as a numbered JPG in the
 * KML file's folder and parses the coordinate into a TaggedPhoto. It then adds that photo to the
 * shared list, and rewriteKML regenerates the whole file from the templates.
 */
package ist.palcom.services.googleearth;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Receives photos along with their GPS coordinates. Exports a KML file for the
 * Google Earth application.
 *
 */
public class GoogleEarthService extends AbstractService
{
	private static final String SERVICE_NAME    = "GoogleEarthService";

	/**
	 * These are regex patterns for replaceAll and replaceFirst; the escaped dollar signs make a
	 * marker such as $$PALCOM_PHOTOS$$ match literally.
	 */
	private static final String TEMPLATE_PLACEHOLDER_PHOTOS = "\\$\\$PALCOM_PHOTOS\\$\\$";
	private static final String TEMPLATE_PLACEHOLDER_PHOTO_FILENAME = "\\$\\$PALCOM_PHOTO_FILENAME\\$\\$";
	private static final String TEMPLATE_PLACEHOLDER_PHOTO_COORDINATES = "\\$\\$PALCOM_PHOTO_COORDINATES\\$\\$";
	private static final String TEMPLATE_PLACEHOLDER_PHOTO_COORDINATES_TEXTUAL = "\\$\\$PALCOM_PHOTO_COORDINATES_TEXTUAL\\$\\$";

	private List<TaggedPhoto> photos;

	private PalcomPriorityThread receiverThread;

	/**
	 * The first photo is saved as ge-photo-0.jpg, the next as ge-photo-1.jpg. The counter grows
	 * for each NewPhoto, even when its coordinate later fails to parse.
	 */
	private int nextPhotoID = 0;

	private String photoFolder;
	private String kmlFile;
	private String kmlTemplate;
	private String kmlPhotoTemplate;

	public GoogleEarthService(DeviceContext context, String urnLeaf,
			String kmlFile) throws IOException
	{
		super(context, "GoogleEarthService", true, false, (byte) '1', "P1",
				false,	"1",
				"Receives JPG photos along with the GPS coordinate and exposes them to Google Earth application.",
				createServiceProxy());
		ServiceID tempServiceID = new ServiceID(new DeviceID("X:1"), "TF60",
				new DeviceID("X:1"), "TF60", null, null, null, null);
		this.setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo()
				.getDeviceID(), tempServiceID, context
				.getNewInstanceNumber(tempServiceID)));

		this.kmlFile = kmlFile;
		// getAbsoluteFile comes first so that a bare name like "palcom-photos.kml" still has a
		// parent, the working directory.
		this.photoFolder = new File(kmlFile).getAbsoluteFile().getParentFile().getAbsolutePath();
		System.out.println("Storing photos to " + this.photoFolder);

		photos = new LinkedList<TaggedPhoto>();

		receiverThread = new ReceiverThread();
		this.getServiceProxy().addInCommandReceiver(receiverThread);

		// Both template files must exist, or loadTemplate throws IOException and construction
		// fails.
		kmlTemplate = loadTemplate(kmlFile + ".template");
		kmlPhotoTemplate = loadTemplate(kmlFile + ".template.photo");
		System.out.println("KML templates loaded");

		// The photo list is still empty here, so the photos placeholder is replaced by nothing.
		rewriteKML();
	}

	/**
	 * Lines are appended without separators, so the template is joined into one line.
	 */
	private String loadTemplate(String filename) throws IOException {
		StringBuilder sb = new StringBuilder();
		String tmp;
		FileReader fr = new FileReader(filename);
		BufferedReader br = new BufferedReader(fr);
		while((tmp = br.readLine()) != null)
			sb.append(tmp);
		fr.close();
		return sb.toString();
	}

	/**
	 * Static because its result goes to the superclass constructor; the names "Photo" and
	 * "Coordinate" must match ReceiverThread's lookups.
	 */
	private static ServiceProxy createServiceProxy()
	{
		ServiceProxy sp = new ServiceProxy(SERVICE_NAME);

		// add in command
		Command cmd = new Command("NewPhoto", "in");
		cmd.addParamAndInfo( new Param("Photo", "text/plain") );
		cmd.addParamAndInfo( new Param("Coordinate", "text/plain") );
		sp.addControlItemAndInfo( cmd );

		return sp;
	}

	public void start() throws IOException
	{
		// start command receiver
		context.getScheduler().scheduleThread(receiverThread);

		// start service
		super.start();
	}

	public void stop() throws IOException
	{
		// stop command receiver
		receiverThread.terminate();

		// stop service
		super.stop();
	}

	/**
	 * This thread waits for Event objects. It accepts only CommandEvents that
	 * contain "NewPhoto" command (as defined in method createServiceProxy).
	 * When such event arrives to this service, the raw jpg image data along with
	 * the additional GPS data is processed.
	 *
	 */
	private class ReceiverThread extends PalcomPriorityThread
	{
		public void run()
        {
        	while(true)
        	{
        		Event event=waitEvent();
        		// Events that are not CommandEvents, and commands other than NewPhoto, are
        		// skipped.
        		if(event instanceof CommandEvent)
        		{
        			CommandEvent ce = (CommandEvent)event;
        			if(ce.getCommand().getID().equals("NewPhoto"))
        			{
        				// new String(byte[]) decodes with the platform default charset.
        				String coordinate = new String(ce.getCommand().getParam("Coordinate").getData());
        				byte[] photo = ce.getCommand().getParam("Photo").getData();

        				String filename = photoFolder + System.getProperty("file.separator") +
        					"ge-photo-" + nextPhotoID++ + ".jpg";

        				System.out.println("Received tagged photo (" + photo.length +
        						" bytes), taken at " + coordinate + ". Saving to " +
        						filename);

        				// A failed save is only logged, and the photo still goes on to the KML
        				// step.
        				try {
        					FileOutputStream fos = new FileOutputStream(filename);
        					fos.write(photo);
        					fos.close();
        				} catch (IOException e) {
        					System.err.println("Unable to save received JPG file to disk: "+e);
        				}

        				TaggedPhoto taggedPhoto;
        				// A coordinate without a comma makes substring throw
        				// IndexOutOfBoundsException, and non-numeric parts throw
        				// NumberFormatException. In either case the photo is left out of the KML,
        				// though its JPG is already written. For example, "42 15.413333 N, 83
        				// 29.095 W" gives latitude 42.256889 and longitude -83.484917.
        				try {
        					taggedPhoto = new TaggedPhoto(coordinate, filename);
        				} catch (IndexOutOfBoundsException e) {
        					System.err.println("Unable to parse coordinate of received photo: "+e);
        					continue;
        				} catch (NumberFormatException e) {
        					System.err.println("Unable to parse coordinate of received photo: "+e);
        					continue;
        				}

        				photos.add(taggedPhoto);

        				rewriteKML();
        			}
        		}
        	}
        }
	}

	/**
	 * Rewrites KML file according to the data about received tagged photos. This
	 * KML file is loaded into Google Earth application to view the exported
	 * photos on the map.
	 */
	private void rewriteKML()
	{
		// The file is rebuilt from the whole list on each call, not appended to.
		StringBuilder kml_photos = new StringBuilder();

		/* iterate over all linked TaggedPhoto objects, substituting
		the corresponding field in the kmlPhotoTemplate with this TaggedPhoto's
		data */
		for(TaggedPhoto t : photos) {
			String tmp = kmlPhotoTemplate;
			// Each backslash is doubled because replaceAll treats a backslash in the replacement
			// as an escape. The Windows path C:\res\ge-photo-0.jpg therefore keeps its single
			// backslashes in the fragment.
			tmp = tmp.replaceAll(TEMPLATE_PLACEHOLDER_PHOTO_FILENAME,
					t.getFilename().replaceAll("\\\\", "\\\\\\\\"));
			// KML gives longitude before latitude, e.g. "-83.484917,42.256889".
			tmp = tmp.replaceAll(TEMPLATE_PLACEHOLDER_PHOTO_COORDINATES, t.getLongitude() + "," + t.getLatitude());
			tmp = tmp.replaceAll(TEMPLATE_PLACEHOLDER_PHOTO_COORDINATES_TEXTUAL, t.getLatitude() + " degrees north, " + t.getLongitude() + " degrees east");
			kml_photos.append(tmp);
		}

		try {
			FileWriter fw = new FileWriter(kmlFile);
			fw.write(kmlTemplate.replaceFirst(TEMPLATE_PLACEHOLDER_PHOTOS,
					kml_photos.toString().replaceAll("\\\\", "\\\\\\\\")) );
			fw.close();
		} catch (IOException e) {
			// Only logged; the next received photo rewrites the complete file again.
			System.err.println("Unable to save KML file to disk: "+e);
		}
	}

}
