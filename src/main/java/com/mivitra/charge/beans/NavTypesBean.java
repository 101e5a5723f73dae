/*
 * Reply bean that adds the list of navigation app types.
 */
package com.mivitra.charge.beans;

import java.util.ArrayList;

public class NavTypesBean extends JsMsgBean {

    private ArrayList<String> navs;// 导航APP类型

    public NavTypesBean(ArrayList<String> navs){
        this.navs = navs;
    }
}
