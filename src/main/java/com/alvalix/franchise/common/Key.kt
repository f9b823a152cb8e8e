/*
 * Groups fixed string constants in one companion object, so callers write Key.NAME instead of
 * repeating literals. Several entries share the same string value, so different names can reach
 * the same entry. Some values do not match their names. Code that reads or writes a value must use
 * the same constant on both sides, not a string rebuilt from the name.
 */
package com.alvalix.franchise.common

/**
 * Key carries no instance state, so creating an instance gives access to nothing; all values live
 * on the companion.
 */
class Key {


    /**
     * These are plain vals rather than const, so Java callers reach them through getters such as
     * Key.Companion.getOTP().
     */
    companion object {
         val IMG_POP_UP = "IMG_POP_UP"
         val OTP = "OTP"
         val RELOAD_GET_PARAM = "reloadGetParamAPI"
         val RELOAD_USER_LIST = "reloadUserListAPI"
         val GET_PARAM = "getParamAPI"
         val GET_USER_LIST = "getUserList"
         val GET_LATITUDE = "getLatitude"
         val GET_LONGITUDE = "getLongitude"

         val EMP_ID = "EMP_ID"
         val DESIG = "DESIG"
         val ATTENDANCE_STATUS = "ATTENDANCE_STATUS"
         val ATTENDANCE_INTIME = "ATTENDANCE_INTIME"
         val ATTENDANCE_OUTTIME = "ATTENDANCE_OUTTIME"
         val ATTENDANCE_CURRENTDATE = "ATTENDANCE_CURRENTDATE"
         val ATTENDANCE_DISTANCE = "ATTENDANCE_DISTANCE"
         val RESP_GIS_FLAG = "RESP_GIS_FLAG"
         val OFFICE_LATITUDE = "OFFICE_LATITUDE"
         val OFFICE_LONGITUDE = "OFFICE_LONGITUDE"
         /**
          * EXISTING_LATITUDE holds "getLatitude", the same string as GET_LATITUDE, so both names
          * address one entry; changing either value separates them.
          */
         val EXISTING_LATITUDE = "getLatitude"
         /**
          * Same as above: EXISTING_LONGITUDE and GET_LONGITUDE both resolve to "getLongitude".
          */
         val EXISTING_LONGITUDE = "getLongitude"

         val CHANNEL_NAME = "_channel_name"
         val VISIT_LAT = "_visit_lat"
         val VISIT_LONG = "_visit_long"
         val CUST_LAT = "_cust_lat"
         val CUST_LONG = "_cust_long"
         val VISIT_STATUS = "_visit_status"
         val PLAN_STATUS = "_plan_status"
         val PLAN_PURPOSE = "_plan_purpose"
         val TARGET = "_user_target"
         val CUST_ID = "_cust_id"
         val MASTER_ID = "_master_id"
         val JP_ID = "_jp_id"
         val DATE = "_date"
         val SELECTED_DATE = "selectedDate"
         val CUST_FUNCTION = "_customer_function"
         /**
          * CUST_TYPE has the same value as CUST_FUNCTION, so the two names cannot hold separate
          * entries.
          */
         val CUST_TYPE = "_customer_function"
         val RCD_TYPE = "_received_type"
         /**
          * F_CODE equals LINK_TYPE further down, both "LINK_TYPE", so they read and write one
          * slot.
          */
         val F_CODE = "LINK_TYPE"
         val EMAIL_ID = "email_id"
         val EMP_CODE = "EMP_CODE"
         val msisdn = "msisdn"
         val MOBILE_NO = "MOBILE_NO"
         val STATE = "STATE"
         val ACCESS_LEVEL = "ACCESS_LEVEL"
         val USER_DEPT = "USER_DEPT"
         val USER_TYPE = "USER_TYPE"
         val USER_NAME = "USER_NAME"
         val USER_UID = "USER_UID"
         val FULL_NAME = "FULL_NAME"
         val REPORTING_TO = "REPORTING_TO"
         val IMG_ID = "IMG_ID"
         val DEPARTMENT = "DEPARTMENT"

         val MINI_CAF = "_mini_caf"
         val PLAN = "_plan"
         val TECH_FEASIBILITY = "_tech_feasibility"
         val ATTENDANCE_HIST = "_attendance_history"
         val SALES_VISIT = "_sales_visit"
         val CAF_DP_QUERY = "_caf_dp_query"
         val CUSTOMER_MST = "_cust_master"
         val TRANSMISSION_VISIT = "_transmission_visit"
         val VISIT_F002 = "VISIT_F002"
         val CSD_VISIT = "_csd_visit"
         val PROJECTS = "_projects"
         val ENTERPRISE_DETAIL = "ENTERPRISE_DETAIL"
         val HOME_F001 = "_home_f001"
         val HOME_F002 = "_home_f002"
         val HOME_F003 = "_home_f003"
         val HOME_F004 = "_home_f004"
         val HOME_F005 = "_home_f005"
         val HOME_F006 = "_home_f006"
         val HOME_F007 = "_home_f007"
         val HOME_F008 = "_home_f008"
         val latVisit = "_latvisit"
         val longVisit = "_longvisit"
         val visitImage = "_visitImage"
         val batchId = "_batchId"
         val batchVisit = "batch"
         val selectCustomId = "selectCustomId"
         val MARK_RESPONSE = "markresponse"
         val selectedUser = "selectedUser"
         val custId = "custId"
         val CUS_NAME = "cusName"
         val CUS_ADDRESS = "cusAddress"
         /**
          * The value "namedt" does not follow the member name, so lookups must go through this
          * constant.
          */
         val custIdMarkF004 = "namedt"
         val materialHistData = "materialHistData"
         val ENTERPRISE_RESPONSE_F001 = "enterpriseResponseF001"
         val custIdF004 = "custIdF004"
         val TYPE = "type"
         val IMG_PATH = "IMG_PATH"
         val LINK_TYPE = "LINK_TYPE"

         /**
          * The value is "getLoginDetailsNew", which differs from the member name.
          */
         val VALIDATELOGINDETAILS = "getLoginDetailsNew"


    }
}
