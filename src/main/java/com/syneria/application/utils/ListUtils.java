/*
 * Compares two lists of child devices by their toString text.
 */
package com.syneria.application.utils;

import com.syneria.application.bean.BaseChildsDevice;

import java.util.List;

/**
 * listview 比较
 */

public class ListUtils {

    /**
     * Returns true when each item of beanList1 matches some item of beanList2 by toString; order,
     * counts and extra items in beanList2 are ignored, so [a,b] against [b,c,a] gives true, and an
     * empty beanList2 also gives true.
     */
    public static boolean isEqual(List <BaseChildsDevice> beanList1,List <BaseChildsDevice> beanList2){
        int m = 0;
        int n = 0;

        for (m = 0; m <beanList1.size(); m++){
            for(n = 0; n <beanList2.size(); n++){
                if(beanList1.get(m).toString().equals(beanList2.get(n).toString())){
                    break;
                }else {
                    if(n == beanList2.size() -1){
                        if(!beanList1.get(m).toString().equals(beanList2.get(n).toString())){
                            return false;
                        }
                    }
                }
            }
        }
        return true;
}

}
