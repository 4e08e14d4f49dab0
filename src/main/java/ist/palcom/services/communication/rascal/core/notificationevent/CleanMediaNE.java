/*
 * Carries the URL from a received media-down notification, which CommunicationSH passes to
 * RascalAgent.notify.
 */
package ist.palcom.services.communication.rascal.core.notificationevent;

import ist.palcom.resource.descriptor.URL;

public class CleanMediaNE extends NotificationEvent {

    private URL url;

    public CleanMediaNE(URL url) {
        this.url = url;
    }

    public URL getUrl() {
        return url;
    }


}
