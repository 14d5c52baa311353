/*
 * Holds the service key, base addresses and two lookups used by Sys_fun: a zone code to its
 * registration host name, and a registration result code to a message for the user. get_sys_info
 * forwards its arguments to WS.ws_get_sysinfo with an empty zone.
 */
package dratera.idv.tw.mylibrary;

import mytools.basic.WS;

/**
 * API key, service addresses and result-code messages used by Sys_fun.
 */
public class Sys_info {
    static String CCHAPIKey = "3f9a7c21-5d84-4e6b-a0c2-7e18b94d6f05";
    static String SYS_URL = "https://api.hospital.example/APP_SYS_INFO/";
    static String PIC_URL = "https://api2.hospital.example/DRUG_PIC/";
    static String LAB_URL = "https://api.hospital.example/APP_WS_LAB/";
    static String PARKING_URL = "https://parking.hospital.example/";

    // 院區掛號主機名稱，未知代碼回傳 null
    static String WEB_RGSRV_URL(String srvNm) {
        // K has its own host. Every other accepted code is one letter of LUDBNTH, lower-cased
        // inside the host name, e.g. "U" becomes "u". A longer string such as "LU" fails the
        // length check and gets null, and a null srvNm throws.
        if (srvNm.equals("K")) return "api-k.hospital.example";
        if (srvNm.length() == 1 && "LUDBNTH".contains(srvNm)) return "zone-" + srvNm.toLowerCase() + ".hospital.example";
        return null;
    }

    // 掛號/取消掛號結果代碼訊息，E 開頭為錯誤
    static String ExcptMsg(String code) {
        if (code.equals("E01")) return "身分證字號錯誤";
        if (code.equals("E02")) return "出生日期不符";
        if (code.equals("E03")) return "該診次已額滿";
        if (code.equals("E04")) return "您已預約此診次";
        if (code.equals("E05")) return "該診次停診或尚未開放掛號";
        if (code.equals("E06")) return "查無此筆掛號資料";
        if (code.equals("E07")) return "已超過可取消的時間";
        // Exact codes are matched first. Any other code starting with E falls through to the
        // generic failure text, which shows the code. A code not starting with E counts as
        // success.
        if (code.startsWith("E")) return "掛號作業失敗，請洽服務台(" + code + ")";
        return "作業成功";
    }

    // 取得 APP 版本與系統訊息 JSON，失敗為 "nok"
    static String get_sys_info(String key, String wsName, String appCod) {
        return WS.ws_get_sysinfo("", wsName, key, appCod);
    }
}
