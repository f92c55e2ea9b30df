/*
 * Serializable holder for a count and a list of ValueAdd entries, which can be joined into one
 * text of their descriptions.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.util.List;

public class ValueAdds implements Serializable {
    private int size;
    private List<ValueAdd> ValueAdd;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<ValueAdd> getValueAdd() {
        return ValueAdd;
    }

    public void setValueAdd(List<ValueAdd> valueAdd) {
        this.ValueAdd = valueAdd;
    }

    /**
     * 获取附加优惠
     * @return
     */
    public String getAdditioinalBenefits(){
        StringBuffer sb=new StringBuffer();
        // Descriptions are joined with a newline between entries and none after the last; an empty
        // list gives an empty string, and the list must be set first.
        for(int i=0;i<ValueAdd.size();i++){
            sb.append(ValueAdd.get(i).getDescription());
            if(i!=(ValueAdd.size()-1)){
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
