/*
 * Enumerates the result codes the library's calls return, each pairing a number with a Korean
 * description. Numbers are grouped by hundreds: 100 for success, 2xx for local database, device,
 * media type, user ID and context problems, 3xx for network, storage, session, permission and
 * server response failures, 4xx for auto-login, and 5xx for the app's install and use state.
 */
package com.skt.tcloud.lib;

public enum TCloudResultCode {
    TCLOUD_RESULT_OK(100, "성공"),
    TCLOUD_RESULT_CREATE_DB_FAILED(201, "Database 생성 실패 "),
    TCLOUD_RESULT_NOT_FOUND_DB_TABLE(202, "Database를 찾을수 없음"),
    TCLOUD_RESULT_DB_READ_FAIL(203, "Database 읽기 실패"),
    TCLOUD_RESULT_DB_WRITE_FAIL(204, "Database 쓰기 실패"),
    TCLOUD_RESULT_NOT_FOUND_DEVICE(205, "Device 장치 찾기 실패"),
    TCLOUD_RESULT_MEDIA_TYPE_NOT_DEFINED(206, "미디어 타입이 올바르지 않음"),
    TCLOUD_RESULT_INVALID_USER_ID(207, "잘못된 사용자 ID"),
    TCLOUD_RESULT_INVALID_CONTEXT(208, "유효하지 않은 android context"),

    TCLOUD_RESULT_NETWORK_ERROR(301, "네트워크 에러"),
    TCLOUD_RESULT_STORAGE_CONNECTION_ERROR(302, "storage 접속 실패"),
    TCLOUD_RESULT_NULL_SESSION(303, "현재 로그인 정보 session 만료"),
    TCLOUD_RESULT_MEMBER_PERMISSION_DENIED(304, "권한이 없는 사용자"),
    TCLOUD_RESULT_RESPONSE_FAIL(305, "서버 요청 결과값 에러"),

    TCLOUD_RESULT_NOT_AUTO_LOGIN(401, "자동 로그인 설정 아님"),

    TCLOUD_RESULT_APP_NOT_INSTALL(501, "tcloud 어플리케이션 미설치"),
    TCLOUD_RESULT_APP_NOT_USED(502, "tcloud 어플리케이션 사용 안함");


    ;

    private int code;
    private String description;
    private String descriptionFromServer;

    TCloudResultCode(int code, String description){
        this.code = code;
        this.description = description;
    }

    public boolean isSuccessCode(){
        // Ordinals are distinct per constant, so only TCLOUD_RESULT_OK reports success; every
        // other code, including later additions, returns false.
        if(this.ordinal() == TCLOUD_RESULT_OK.ordinal()){
            return true;
        }

        return false;
    }

    public String getDescription(){
        return description;
    }
}
