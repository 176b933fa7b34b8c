package com.ellavio.nemt_silver.DataModels;

/**
 * The driver's trip schedule. Each trip is a SchedualObjectDataModel.
 */
public class SchedualListMangerDataModel {

    /**
     * One scheduled trip, with the values the server sends for it. The screens call String methods
     * on every field, so each starts empty rather than null.
     */
    public static class SchedualObjectDataModel {
        public String status = "", tdid = "", trip_user = "", ctf_signature = "", haf_signature = "", paf_signature = "",
                pck_add = "", pck_add_withoutroom = "", drp_add = "", drp_add_withoutroom = "", trip_tel = "", pickup_tel = "",
                d_phnum = "", trip_miles = "", pre_leg = "", precollectedamount = "", Tobecollectedamount = "", bev = "",
                patient_height = "", patient_weight = "", account_name = "", billingtype = "", payment_mod = "", wchair = "",
                dwchair = "", oxygen = "", items = "", ccode = "", Crew_team = "", WaitTime = "", Team = "", type = "",
                date = "", pck_time = "", picklocation = "", pickup_instruction = "", drp_time = "", droplocation = "",
                destination_instruction = "", v_pref = "", trip_remarks = "", org_apptime = "";
        public boolean nextDayTrip;
    }
}
