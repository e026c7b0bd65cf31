/* Stand-in for the ProgressionAPI's tutorial service, which plugins register for their texts. */
package de.branotor.progressionapi.tutorial;

import java.util.List;

public interface TutorialProvider {
    /** The tutorial lines stored under key, placeholders resolved; empty when there are none. */
    List<String> getLines(String key);
}
