/*
 * An expression group's title plus its subgroups, with the list created empty so callers can
 * append directly.
 */
package com.selvilia.kkphonicslibrary.data;

import java.util.ArrayList;
import java.util.List;

public class ExpressionGroup {
    public String m_sTitle;

    public List<ExpressionSubgroup> arraySubgroup;

    public ExpressionGroup () {
        m_sTitle = "";

        arraySubgroup = new ArrayList<ExpressionSubgroup>();
    }
}
