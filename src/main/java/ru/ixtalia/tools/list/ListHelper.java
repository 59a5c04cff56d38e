/*
 * Static list helpers driven by callbacks: contains stops at the first element the condition
 * accepts and gives false for an empty list, while convert maps each element in order into a new
 * presized ArrayList.
 */
package ru.ixtalia.tools.list;

import java.util.ArrayList;
import java.util.List;

public class ListHelper {

    public static <T> boolean contains(List<T> list, ContainsCondition<T> condition){
        for(T t : list){
            if(condition.where(t))
                return true;
        }
        return false;
    }

    public static <TRes, TIn> ArrayList<TRes> convert(List<TIn> in, ListItemConverter<TRes, TIn> converter){
        ArrayList<TRes> res = new ArrayList<>(in.size());
        for(TIn item : in){
            res.add(converter.convert(item));
        }
        return res;
    }
}
