package ist.palcom.resource.descriptor;

/**
 * What a Service of the network model lists about itself: its ServiceInfo.
 */
public interface ServiceInfoListItem {
}
