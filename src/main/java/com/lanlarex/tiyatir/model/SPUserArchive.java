/*
 * Plain profile record of location, address, gender, real_name, birthday and phone_number strings.
 */
package com.lanlarex.tiyatir.model;

public class SPUserArchive {
    public String location;
    public String address;
    public String gender;
    public String real_name;
    public String birthday;
    public String phone_number;
    
}
