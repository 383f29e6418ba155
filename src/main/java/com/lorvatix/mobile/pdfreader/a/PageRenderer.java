package com.lorvatix.mobile.pdfreader.a;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;

/**
 * Renders the page described by a {@link RenderTask}.
 */
public interface PageRenderer {

    /**
     * Renders the page of the given task.
     *
     * @param task the task to render
     * @return the rendered page
     */
    CFCAPDFPage render(RenderTask task);
}
