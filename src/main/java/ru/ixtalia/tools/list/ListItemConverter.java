/*
 * One-element mapping callback that ListHelper.convert applies to each input item.
 */
package ru.ixtalia.tools.list;

public interface ListItemConverter<TRes, TIn> {

    TRes convert(TIn in);
}
