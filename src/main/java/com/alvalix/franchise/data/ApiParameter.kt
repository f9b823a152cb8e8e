/*
 * Builds the parameter maps for the app's server requests. Each function takes plain strings and
 * puts them, unchanged and unchecked, into a new HashMap under the key names its request uses,
 * then returns that map. The object holds no state, so calls can come in any order and each
 * returned map belongs to its caller. A few builders also add fixed values, such as the device
 * type "Android" or an empty token. Key spelling and letter case differ between builders, so keys
 * for a new request must be copied exactly.
 */
package com.alvalix.franchise.data

import java.util.HashMap

object ApiParameter {


    fun getLoginDetails(strMobileNumber: String, strDeviceId: String, tokenId : String): HashMap<String, String> {


        // A new map is made on every call, so callers may add or remove entries without affecting
        // any other request.
        val strParam = HashMap<String, String>()
        strParam["msisdn"] = strMobileNumber
        strParam["deviceId"] = strDeviceId
        strParam["deviceType"] = "Android"
        strParam["tokenNo"] = tokenId

        return strParam

    }

    fun validateLoginDetails(strMobileNumber: String, strDeviceId: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["msisdn"] = strMobileNumber
        strParam["deviceId"] = strDeviceId
        strParam["deviceType"] = "Android"

        return strParam

    }


    /**
     * Registration by OTP: "tokenNo" is always sent, but as an empty string, so the server gets
     * the key with a blank value.
     */
    fun getNewRegistrationLogin(strMobileNumber: String, strDeviceId: String, otp: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["msisdn"] = strMobileNumber
        strParam["deviceId"] = strDeviceId
        strParam["otp"] = otp
        strParam["deviceType"] = "Android"
        strParam["tokenNo"] = ""

        return strParam

    }

    /**
     * This overload sends the blank token under "tokenId" rather than "tokenNo" and adds no
     * "deviceType" key. The map therefore has only three entries.
     */
    fun getLoginDetails(strMobileNumber: String, strDeviceId: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["msisdn"] = strMobileNumber
        strParam["deviceId"] = strDeviceId
        strParam["tokenId"] = ""

        return strParam

    }

    /**
     * The date goes out as given, so its format is up to the caller. This builder names its keys
     * "mobileNo" and "req_date", while most others here use "msisdn".
     */
    fun getAttendanceDetails(mobileNo: String, date: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["mobileNo"] = mobileNo
        strParam["req_date"] = date

        return strParam

    }

    /**
     * The flag argument is sent under the key "value". Latitude and longitude are already text, so
     * any rounding or formatting has to happen before the call.
     */
    fun getAttendanceMark(userId: String, sDate: String, eDate : String, flag: String, remarks: String, latitude: String, longitude: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["user_id"] = userId
        strParam["startDay"] = sDate
        strParam["endDay"] = eDate
        strParam["value"] = flag
        strParam["remarks"] = remarks
        strParam["latitude"] = latitude
        strParam["longitude"] = longitude

        return strParam

    }


    /**
     * The user id goes out unchanged under the key "userId".
     */
    fun getEmpDetails(userId: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["userId"] = userId

        return strParam

    }

    /**
     * Same two inputs as getAttendanceDetails, but sent under "msisdn" and "date".
     */
    fun getAttendanceHistory(mobileNo: String, date: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["msisdn"] = mobileNo
        strParam["date"] = date

        return strParam

    }

    /**
     * The zone argument is sent under the key "dept" here, while getAttendanceDetailsNew sends the
     * same kind of argument under "zone".
     */
    fun getAttendanceDetailsF008(mobileNo: String, zone: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["msisdn"] = mobileNo
        strParam["dept"] = zone

        return strParam

    }

    fun getAttendanceDetailsNew(mobileNo: String, zone: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["msisdn"] = mobileNo
        strParam["zone"] = zone
        return strParam

    }

    /**
     * Three keys: number, zone and date, each passed through unchanged.
     */
    fun getVisitMarkDetailsF008(mobileNo: String, zone: String, date: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["msisdn"] = mobileNo
        strParam["zone"] = zone
        strParam["date"] = date

        return strParam

    }

    /**
     * The key is "batchID". updateVisitImage uses "BatchID" and saveCA uses "batchId", so the case
     * has to match each request.
     */
    fun getVisitMarkDetailsDataF008(batchId: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["batchID"] = batchId
        return strParam

    }

    /**
     * The module string selects which field data is asked for and goes out as given.
     */
    fun getVisitFieldDataF008(strMobileNumber: String, module: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["msisdn"] = strMobileNumber
        strParam["module"] = module

        return strParam

    }

    /**
     * jsonStrParam must already be a serialized JSON string. It travels as one map value and is
     * not built or checked here. uID goes out under "userId" and finCode under "F_CODE".
     */
    fun updateVisitDetailsNew(custID: String, uID: String, finCode: String, jsonStrParam: String, latitude: String, longitude: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["custID"] = custID
        strParam["userId"] = uID
        strParam["F_CODE"] = finCode
        strParam["jsonStrParam"] = jsonStrParam
        strParam["latitude"] = latitude
        strParam["longitude"] = longitude
        return strParam
    }

    /**
     * The whole image travels as one base64 text value, so the map holds the full encoded string
     * in memory until the request is sent.
     */
    fun updateVisitImage(custID: String, batchId: String, base64String: String, identifier: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["custID"] = custID
        strParam["BatchID"] = batchId
        strParam["base64String"] = base64String
        strParam["Identifier"] = identifier

        return strParam

    }

    fun getCostCenter(msisdn: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["msisdn"] = msisdn
        return strParam

    }
    /**
     * Thirteen keys, mostly in upper case. Distance, rate and amount are passed as text, and no
     * amount is worked out here. For example, totalKm "10" and rate "5" go out beside whatever
     * amount the caller gives, such as "50".
     */
    fun saveCA(userId: String, latitude: String, longitude: String, transMode: String, placeFrom: String, placeTo : String, purpose: String, totalKm: String,rate: String,amount: String,vehicleNo: String,allocation: String,batchId: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["userId"] = userId
        strParam["latitude"] = latitude
        strParam["longitude"] = longitude
        strParam["TRANS_MODE"] = transMode
        strParam["PLACE_FROM"] = placeFrom
        strParam["PLACE_TO"] = placeTo
        strParam["PURPOSE"] = purpose
        strParam["TOTAL_KM"] = totalKm
        strParam["RATE"] = rate
        strParam["AMOUNT"] = amount
        strParam["VEHICLE_NO"] = vehicleNo
        strParam["ALLOCATION"] = allocation
        strParam["batchId"] = batchId
        return strParam
    }

    /**
     * Only the user id is sent.
     */
    fun getCityLocality(userId: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["userId"] = userId
        return strParam

    }

    /**
     * Ten lead fields, with leadtype telling lead kinds apart. The parameter names match the keys
     * exactly.
     */
    fun getSalesLeadReferal(name: String, contact_no: String,email_id : String, city: String,
                            locality: String, conn_code: String, address: String, remarks: String,
                            userId: String, leadtype: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["name"] = name
        strParam["contact_no"] = contact_no
        strParam["email_id"] = email_id
        strParam["city"] = city
        strParam["locality"] = locality
        strParam["conn_code"] = conn_code
        strParam["address"] = address
        strParam["remarks"] = remarks
        strParam["userId"] = userId
        strParam["leadtype"] = leadtype

        return strParam
    }

    /**
     * Status lookup keyed only by the user id.
     */
    fun getsalesLeadReferalStatus(userId: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["userId"] = userId
        return strParam
    }

    fun getInboxDetails(mobileNo: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["msisdn"] = mobileNo
        return strParam
    }

    /**
     * The request code goes under the upper-case key "REQUEST_CODE", next to a lower-camel
     * "taskId".
     */
    fun getPulseTaskDetails(taskId: String, requestCode: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["taskId"] = taskId
        strParam["REQUEST_CODE"] = requestCode
        return strParam
    }

    /**
     * The approval decision in appStatus is sent under "STATUS", and the remarks go out unchanged.
     */
    fun gpLeaveApproval(msisdn: String, requestCode: String, taskId: String,remarks: String,appStatus : String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["msisdn"] = msisdn
        strParam["REQUEST_CODE"] = requestCode
        strParam["taskId"] = taskId
        strParam["remarks"] =remarks
        strParam["STATUS"] =appStatus
        return strParam
    }

    /**
     * The mobile number is sent under the key "msidn", not "msisdn" as in the other builders.
     * jsonStrParam must already be serialized JSON.
     */
    fun attRegApproval(requestCode: String, msisdn: String, taskId: String, jsonStrParam: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["REQUEST_CODE"] = requestCode
        strParam["msidn"] = msisdn
        strParam["taskId"] = taskId
        strParam["jsonStrParam"] = jsonStrParam
        return strParam
    }

    /**
     * Single-key map built from the number.
     */
    fun getZoneCityDetails(msisdn: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["msisdn"] = msisdn
        return strParam
    }

    /**
     * The flag and value pair is passed straight through, so the caller's chosen flag decides how
     * the server reads value.
     */
    fun getCustomerMaster(msisdn: String, flag: String,value : String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["msisdn"] = msisdn
        strParam["flag"] = flag
        strParam["value"] = value
        return strParam
    }

    /**
     * p_name and p_value form a generic name-value pair sent together with the caller's position.
     */
    fun getVisitHistF001(msisdn: String, p_name: String, p_value : String,latitude : String,longitude : String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["msisdn"] = msisdn
        strParam["p_name"] = p_name
        strParam["p_value"] = p_value
        strParam["latitude"] = latitude
        strParam["longitude"] = longitude
        return strParam
    }

    /**
     * Single-key map under "userId".
     */
    fun getUserList(userId: String): HashMap<String, String> {

        val strParam = HashMap<String, String>()
        strParam["userId"] = userId
        return strParam

    }

    /**
     * Two user ids go out: targetUserId for the user the plan is made for, and userId for the
     * caller. The purpose goes under "PURPOSE".
     */
    fun createJPdetails(targetUserId: String, created_date: String,userId : String,purpose : String,custID: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["targetUserId"] = targetUserId
        strParam["created_date"] = created_date
        strParam["userId"] = userId
        strParam["PURPOSE"] = purpose
        strParam["custID"] = custID
        return strParam
    }

    /**
     * The key is named after the date format it carries. The value is sent as given and is not
     * parsed or checked here.
     */
    fun getJPplanDetailsNew(userId: String, ddmmyyyy : String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["userId"] = userId
        strParam["ddmmyyyy"] = ddmmyyyy
        return strParam
    }

    /**
     * The updater goes under "UpdatedBy" and the decision under "STATUS".
     */
    fun validateJP(jpId: String, updatedBy: String, status: String, remarks: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["jpId"] = jpId
        strParam["UpdatedBy"] = updatedBy
        strParam["STATUS"] = status
        strParam["remarks"] = remarks
        return strParam
    }

    /**
     * The customer changes travel as one pre-serialized JSON string, with the updater under
     * "UpdatedBy".
     */
    fun updateCustMaster(custID: String, updatedBy: String,jsonStrParam : String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["custID"] = custID
        strParam["UpdatedBy"] = updatedBy
        strParam["jsonStrParam"] = jsonStrParam
        return strParam
    }

    fun getCustF001Details(msisdn: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["msisdn"] = msisdn
        return strParam
    }

    /**
     * The same name-value pair as getVisitHistF001, but without a position.
     */
    fun gethomeSummEntF001(msisdn: String,p_name : String,p_value : String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["msisdn"] = msisdn
        strParam["p_name"] = p_name
        strParam["p_value"] = p_value
        return strParam
    }

    /**
     * Six keys: the name-value pair plus flag, category id and remarks.
     */
    fun getFleetDetails(msisdn: String,p_name : String,p_value : String,flag : String,catID : String,remarks : String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["msisdn"] = msisdn
        strParam["p_name"] = p_name
        strParam["p_value"] = p_value
        strParam["flag"] = flag
        strParam["catID"] = catID
        strParam["remarks"] = remarks
        return strParam
    }

    /**
     * snoNo is sent under "SNG_NO". Name and connection count use upper-case keys, while the rest
     * use lower-case keys.
     */
    fun saleLeadF001(snoNo: String, name: String, contact_no: String,
                     email_id: String, city: String, locality: String,conn_type : String,numberConn: String,remarks : String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["SNG_NO"] = snoNo
        strParam["NAME"] = name
        strParam["contact_no"] = contact_no
        strParam["email_id"] = email_id
        strParam["city"] = city
        strParam["locality"] = locality
        strParam["conn_type"] = conn_type
        strParam["NUMBER_CONN"] = numberConn
        strParam["remarks"] = remarks
        return strParam
    }

    fun getMatLov(userId: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["userId"] = userId
        return strParam
    }

    /**
     * Ten keys describing where material moves from and to and who receives it. The keys match the
     * parameter names.
     */
    fun saveMaterial(userId: String, matCode: String, matDesc: String,
                     zoneFrom: String, locFrom: String, zoneTo: String,
                     locTo: String, recName: String, recContactNo: String,
                     remarks: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["userId"] = userId
        strParam["matCode"] = matCode
        strParam["matDesc"] = matDesc
        strParam["zoneFrom"] = zoneFrom
        strParam["locFrom"] = locFrom
        strParam["zoneTo"] = zoneTo
        strParam["locTo"] = locTo
        strParam["recName"] = recName
        strParam["recContactNo"] = recContactNo
       strParam["remarks"] = remarks
        return strParam
    }

    /**
     * History lookup keyed only by the user id.
     */
    fun getMatAppHistory(userId: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["userId"] = userId
        return strParam
    }

    /**
     * Status, remarks and source are passed unchanged along with the request id.
     */
    fun updateMaterialReq(userId: String, reqId: String, status: String,
                     remarks: String, source: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["userId"] = userId
        strParam["reqId"] = reqId
        strParam["status"] = status
        strParam["remarks"] = remarks
        strParam["source"] = source
        return strParam
    }
    /**
     * Always returns a new map with no entries, so the request goes out without parameters.
     */
    fun getappVersion(): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        return strParam
    }
    /**
     * The employee id goes out under the key "userId".
     */
    fun getMontYear(empId: String): HashMap<String, String> {
        val strParam = HashMap<String, String>()
        strParam["userId"] = empId
        return strParam
    }

}
