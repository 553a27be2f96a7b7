package com.ebay.app.common.events

/**
 * Trace names used for performance traces
 */
class TraceNames {
    /*  All Trace names should follow below naming convention
        Screens:- <PageTypeCode>
        User Actions:- Event_<a custom three - four letter code that represents the user's action>_code
        For any new trace, follow above naming convention and add keys to below enum.
    */

    // trace name for Forgot Password
    object EventCARPWD {
        /**
         * Only this string reaches the trace. Renaming the object leaves reports unchanged, but
         * editing the string changes the name traces are recorded under.
         */
        val traceName = "Event_CARPWD_code"
    }

    // trace name for Forgot Password - Success - Success page will send 200 status from the for page
    object PageCARPWDSUCCESS {
        /**
         * Screen traces use the bare page code, without the Event_ prefix and _code suffix that
         * action traces carry.
         */
        val traceName = "PageCARPWDSUCCESS"
    }

    // trace name for Confirm Code (Reset Password Form Page)
    object EventCARPSTEP {
        val traceName = "Event_CARPSTEP_code"
    }

    // trace name for Create User
    object EventCAUSER {
        val traceName = "Event_CAUSER_code"
    }

    // trace name for Fetching Shared Subscriptions (My Subs)
    object EventMPMYNEWSLTR {
        val traceName = "Event_MPMYNEWSLTR_code"
    }

    // trace name for Updating Shared Subscriptions (My Subs)
    object EventMPNTLTRSGNU {
        val traceName = "Event_MPNTLTRSGNU_code"
    }

    // trace name for Fetching Follows
    object EventMPFOLL {
        val traceName = "Event_MPFOLL_code"
    }

    // trace name for Deleting Follows
    object EventMPDELFLW {
        val traceName = "Event_MPDELFLW_code"
    }

    // trace Fetching paypal publickey
    object EventMPPAYPALKEY {
        val traceName = "Event_MPPAYPALKEY_code"
    }

    // trace PAYPAL Onboarding
    object EventMAONBRDPAYPAL {
        val traceName = "Event_MAONBRDPAYPAL_code"
    }

    // trace PAYPAL Add Address
    object EventMAONBRDADDR {
        val traceName = "Event_MAONBRDADDR_code"
    }

    // trace name for Login Process
    object EventMPUSRSGNI {
        val traceName = "Event_MPUSRSGNI_code"
    }

    // trace User Login Apple
    object EventMPUSERLOGINAPPLE {
        val traceName = "Event_MPUSERLOGINAPPLE_code"
    }

    // trace User Login Facebook
    object EventMPUSERLOGINFB {
        val traceName = "Event_MPUSERLOGINFB_code"
    }

    // trace User Login Google
    object EventMPUSERLOGINGG {
        val traceName = "Event_MPUSERLOGINGG_code"
    }

    // trace PAYPAL Confirmation
    object EventMAONBRDCONFIRM {
        val traceName = "Event_MAONBRDCONFIRM"
    }

    // trace PAYPAL subscription
    object EventMAPAYPALSUBS {
        val traceName = "Event_MAPAYPALSUBS_code"
    }

    // trace PAYPAL offer dismissal
    object EventMAPAYPALNUDGE {
        val traceName = "Event_MAPAYPALNUDGE"
    }

    // trace SPK
    object EventMAPAYPALNOTNOW {
        val traceName = "Event_MAPAYPALNOTNOW"
    }

    // trace SPK
    object EventMAPAYPALDISMISS {
        val traceName = "Event_MAPAYPALDISMISS"
    }

    // trace name for request images api call
    object EventBIMGRQSTNEW {
        val traceName = "Event_BIMGRQSTNEW_code"
    }

    // trace name for posting images api call
    object EventBPSTIMGNEW {
        val traceName = "Event_BPSTIMGNEW_code"
    }

    // trace name for Mark Sold
    object EventBMRKSLDNEW {
        val traceName = "Event_BMRKSLDNEW_code"
    }

    // trace name for my delete ad / unpublish ad
    object EventBDLTADNEW {
        val traceName = "Event_BDLTADNEW_code"
    }

    // trace name for Search / Filter SRP
    object EventSFLTNEW {
        val traceName = "Event_SFLTNEW_code"
    }

    // trace name for reply ad api call
    object EventSHRPLYFRMNEW {
        val traceName = "Event_SHRPLYFRMNEW_code"
    }

    // trace name Ad Delete in MyAds Page
    object EventBDELNEW {
        val traceName = "Event_BDELNEW_code"
    }

    // trace name Fetch Master Category List
    object EventICATG {
        val traceName = "Event_ICATG_code"
    }

    // trace name Fetch Fields for CATID
    object EventICATGTRE {
        val traceName = "Event_ICATGTRE_code"
    }

    // trace name Fetch Fields for CATID in My Ads
    object EventMAFEEMTADP {
        val traceName = "Event_MAFEEMTADP_code"
    }

    // trace name Fetch Categories for Location
    object EventICATGTREGPS {
        val traceName = "Event_ICATGTREGPS_code"
    }

    // trace name Save Category Fields
    object EventBSVCATG {
        val traceName = "Event_BSVCATG_code"
    }

    // trace name for POST AD
    object EventBSUBMITNEW {
        val traceName = "Event_BSUBMITNEW_code"
    }

    // trace name for subscribe (api call)
    object EventMPMYNEWSLTRNEW {
        val traceName = "Event_MPMYNEWSLTRNEW_code"
    }

    // trace name for Edit Ad
    object EventBEDTADNEW {
        val traceName = "Event_BEDTADNEW_code"
    }

    // trace name for Get My Ads from Network Request
    object EventMAGTCD {
        val traceName = "Event_MAGTCD_code"
    }
    // trace name for Get My Carousel Information from Network Request
    // This code is needed because carousel values need to update when my ads/my answer
    // data has changed
    object EventBTS {
        val traceName = "Event_BTS_code"
    }

    /**
     * Follows the Event_<code>_code pattern; the string, not the object name, is what gets
     * recorded.
     */
    object EventBLLL {
        val traceName = "Event_BLLL_code"
    }

    // trace name for Fetch the ad details page from the network
    object EventBGTINF {
        val traceName = "Event_BGTINF_code"
    }

    // trace name for Fetch the seller information from the network
    object EventMPVWSLRINF {
        val traceName = "Event_MPVWSLRINF_code"
    }

    // trace name for delete Ad in My Ads page
    object EventBMDLET {
        val traceName = "Event_BMDLET_code"
    }

    // trace Logout Process
    object EventMPUSRSGOT {
        val traceName = "Event_MPUSRSGOT_code"
    }

    // trace Resend Validation Email
    object EventMAVFMRESENDVE {
        val traceName = "Event_MAVFMRESENDVE_code"
    }

    /**
     * Keep each value distinct so that two actions are never reported under one name.
     */
    object EventMPSOCLPRF {
        val traceName = "Event_MPSOCLPRF_code"
    }

    object EventSPS {
        val traceName = "Event_SPS_code"
    }

    // NLP Enums
    object EventTextSRP {
        /**
         * These NLP names keep the Event_..._code frame but use mixed-case codes instead of
         * upper-case ones.
         */
        val traceName = "Event_TextSRP_code"
    }

    object EventBypassData {
        val traceName = "Event_BypassData_code"
    }

    object EventHomeData {
        val traceName = "Event_HomeData_code"
    }

    object EventNLPSuggestion {
        val traceName = "Event_NLPSuggestion_code"
    }

    object EventFilterData {
        val traceName = "Event_FilterData_code"
    }

    // 'A' Key invalid
    object EventMIAKEYINV {
        val traceName = "Event_MIAKEYINV_code"
    }

    // trace name for Get verticals config
    object EventMVRTCL {
        val traceName = "Event_MVRTCL_code"
    }

    // trace name for nudges endpoint
    object EventMNUDG {
        val traceName = "Event_MNUDG_code"
    }

    // trace name for tracking public profile
    object EventMPUBPRF {
        val traceName = "Event_MPUBPRF_code"
    }

    // trace name for creating forum post
    object EventMCREFRMPST {
        val traceName = "Event_MCREFRMPST_code"
    }

    // trace name for creating forum comment
    object EventMCREFRMCMNT {
        val traceName = "Event_MCREFRMCMNT_code"
    }

    // trace name for forum list
    object EventMFRMLST {
        val traceName = "Event_MFRMLST_code"
    }

    // trace name for forum details
    object EventMFRMCMTLST {
        val traceName = "Event_MFRMCMTLST_code"
    }

    // trace name for verticals config
    object EventMVRTCLCONFIG {
        val traceName = "Event_MVRTCLCONFIG_code"
    }
}
