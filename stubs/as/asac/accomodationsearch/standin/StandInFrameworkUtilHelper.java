/*
 * Stand-in for Liferay Portal's OSGi framework: osgi.core's FrameworkUtil asks this helper, listed
 * in META-INF/services, for the bundle of a class, so that service trackers such as the one of
 * JournalArticleLocalServiceUtil find the stand-in portal's services.
 */

package as.asac.accomodationsearch.standin;

import java.util.Optional;

import org.osgi.framework.Bundle;
import org.osgi.framework.connect.FrameworkUtilHelper;

public class StandInFrameworkUtilHelper implements FrameworkUtilHelper {

	@Override
	public Optional<Bundle> getBundle(Class<?> classFromBundle) {
		// Gives the same bundle for every class, unlike OSGi.
		return Optional.of(StandInPortal.bundle());
	}

}
