/*
 * Holds a code plus lists of PayPal, Google Wallet and credit-card entries, each a Serializable
 * inner class. Every class prints itself by reflection over its public fields, so a new public
 * field shows up in toString automatically.
 */
package com.synoria.map.bean;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public class CardModeBean implements Serializable{
	public String code;
	public List<Paypal> paypal;
	public List<Googlewallet> googlewallet;
	public List<Creditcards> creditcards;


	@Override
	public String toString(){
		String str="";
		Field[] f= getClass().getFields();


		for (Field field : getClass().getFields()) {
			try {
				str += field.getName() + "=" + field.get(this) + "\n" + ",";
			} catch (Exception e) {
			}
		}
		str = getClass().getSimpleName()+"["+(f.length==0?str :str.substring(0,str.length()-1))+"]";
		return  str;
	}

	/**
	 * Non-static inner classes keep a reference to their enclosing CardModeBean, so creating one
	 * needs an outer instance and serializing it writes the outer bean too.
	 */
	public class Paypal implements Serializable{

		@Override
		public String toString(){
			String str="";
			Field[] f= getClass().getFields();
			
			
			for (Field field : getClass().getFields()) {
			    try {
					str += field.getName() + "=" + field.get(this)+"\n" + ",";
				} catch (Exception e) {
				}
			}
			str = getClass().getSimpleName()+"["+(f.length==0?str :str.substring(0,str.length()-1))+"]";
			return  str;
		}

	}
	public class Googlewallet implements Serializable{
		@Override
		public String toString(){
			String str="";
			Field[] f= getClass().getFields();
			
			
			for (Field field : getClass().getFields()) {
			    try {
					str += field.getName() + "=" + field.get(this)+"\n" + ",";
				} catch (Exception e) {
				}
			}
			str = getClass().getSimpleName()+"["+(f.length==0?str :str.substring(0,str.length()-1))+"]";
			return  str;
		}
	}
	public class Creditcards implements Serializable{
		public String address;
		public String cardNum;
		public String cardType;
		public String city;
		public String countryCode;
		public String expireTime;
		public String firstName;
		public String lastName;
		public String postalCode;
		public String securityCode;
		public String createDate;
		public int oid;
		public int userId;
        /**
         * Private, so getFields() misses it and toString leaves out the checked state.
         */
        private boolean isChecked;

        public boolean isChecked() {
			return isChecked;
		}
		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
		@Override
        public String toString(){
            String str="";
            Field[] f= getClass().getFields();


            for (Field field : getClass().getFields()) {
                try {
                    str += field.getName() + "=" + field.get(this)+"\n" + ",";
                } catch (Exception e) {
                }
            }
            str = getClass().getSimpleName()+"["+(f.length==0?str :str.substring(0,str.length()-1))+"]";
            return  str;
        }
	}
}
