/*
 * Order record with both sides' identities, sales fields, address and remark; amount is a float
 * and the status flags, type and appeal are ints, while dates stay Strings.
 */
package com.brarovia.love99.models;

public class OrderDetail {
     public String pro_id;
     public String pro_name;
     public String cover;
     public String appointment_date;
     public int income_list;
     public String other_id;
     public String other_name;
     public String avatar;
     public String mobile;
     public String nickname;
     public String remark;
     public float amount;
     public String sales_nickname;
     public String sales_avatar;
     public int flag_status;
     public int flag_x_status;
     public int type;
     public String address;
     public String createdate;
     public String user_technician_id;
     public int appeal;
}
