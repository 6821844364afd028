/*
 * Plain row data for the recommended-apps list; every field is public.
 */
package com.evveza.adreader.viewHolder.matrix;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the recommended-apps list: type 1 an app (list holds its MatrixListPage.App), 100
 * the end-of-list tips, 101 the load-error footer. prefix is handed back with a click.
 */
public class MatrixRenderObject {
    public int type;
    /**
     * Empty by default, so a click hands back null only if a row sets it.
     */
    public String prefix = "";
    public List<Object> list = new ArrayList<>();
}
