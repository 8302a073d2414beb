package lib.core.app.module.osd.tpl;

import lib.core.app.module.osd.tpl.model.DataTpl;

/**
 * Holds the data overlay template in use.
 */
public class TplManager {
    private static final TplManager INSTANCE = new TplManager();

    public DataTpl currentTpl;

    public static TplManager getInstance() {
        return INSTANCE;
    }

    public DataTpl getCurrentTpl() {
        return currentTpl;
    }

    public void setCurrentTpl(DataTpl tpl) {
        currentTpl = tpl;
    }
}
