/*
 * A MatchCandidate built from only a URL pattern, with every other constructor argument null, that
 * can carry a ParsedPage set after creation.
 */
package dorralin.pro.Widget.request;

import dorralin.pro.Widget.e.MatchCandidate;
import dorralin.pro.Widget.fetch.ParsedPage;

public class TaskRequest extends MatchCandidate {

    private ParsedPage task;

    public TaskRequest(String urlPattern) {
        super(null, null, null, null, null, urlPattern, null, null, null);
    }

    public ParsedPage getTask() {
        return task;
    }

    public void setTask(ParsedPage task) {
        this.task = task;
    }


}
