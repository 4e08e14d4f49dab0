/*
 * JADE command filter subclass that declares no members beyond those inherited from Filter.
 */
package ist.palcom.services.communication.rascal.mal;

import jade.core.Filter;

public class CommandOutgoingFilter extends Filter {
}
