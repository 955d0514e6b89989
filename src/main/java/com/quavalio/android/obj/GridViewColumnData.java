/*
 * Holds a grid column layout: a width, a count, and a height that the constructor sets equal to
 * the width, giving square cells; all three fields stay public and writable.
 */
package com.quavalio.android.obj;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class GridViewColumnData {
    public int width;
    public int height;
    public int count;

    public GridViewColumnData(int width, int count) {
        this.width = width;
        this.height = width;
        this.count = count;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
