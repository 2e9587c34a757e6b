package com.skt.tcloud.lib.network.request;

import com.skt.tcloud.lib.network.protocol.ProtocolSNSFindAuthInfo;

/**
 * Result codes shared by server responses and client-side failures. Server codes are positive and
 * at most 9999. Client codes sit in the 30000 band so they never collide with a server number. The
 * two negative codes mark local conditions that no server code uses. Each constant carries a fixed
 * local description plus a mutable server description that getResultHeaderCode fills in.
 */
public enum ResultHeaderCode {

    /**
     * Negative codes cannot match any server result code listed here, so a lookup only returns
     * these when a caller passes the negative value itself.
     */
    RESPONSE_NULL_ERROR(-2, "Response Is Null"),
    /**
     * Fallback returned by getResultHeaderCode for any code not declared in this enum. Its server
     * description is rewritten to include the unmatched number.
     */
    RESPONSE_CODE_UNDEFINE(-1, "연동 규격서에 정의되지 않은 코드"),

    // Client Result Code [ 300XX 대역 ]
    CLIENT_CODE_OK(30000, "에러 없음"), // [ 성공 ]
    /**
     * The 301XX codes wrap exceptions raised while making the HTTP call itself. They describe
     * local failures, not server replies.
     */
    CLIENT_CODE_PROTOCOL_EXCEPTION(30100, "ClientProtocolException"), // [ 프로토콜 관련 에러 : 치명적 에러 ]
    CLIENT_CODE_IO_EXCEPTION(30101, "소켓 타임아웃 등의 IOException 발생"), // [ IO 관련 에러, 소켓 타임아웃 등 ]
    CLIENT_CODE_ILLEGAL_STATE_EXCEPTION(30102, "Connection Shutdown 등"), // [ Shutdown.. ]
    /**
     * The 302XX codes cover cancellation and failures in handling the reply or storage call after
     * the request was issued.
     */
    CLIENT_CODE_USER_CANCELED(30200, "User Canceled"), // [ 사용자가 요청을 취소함 ]
    CLIENT_CODE_XML_PARSING_ERROR(30201, "XML Parsing Error"), // [ XML 파싱 에러 ]
    CLIENT_CODE_HTTP_COMM_ERROR(30202, "Http Communication Error"), // [ HTTP 통신 에러 ]
    CLIENT_CODE_ESU_STORAGE_ERROR(30203, "Esu Storage Error"), // [ ESU Storage 호출 에러 ]
    /**
     * The 303XX codes cover local contact and sync database access. They do not involve the
     * network.
     */
    CLIENT_CODE_OEM_CONTACT_READ_FAIL(30300, "OEM 주소록 읽기 실패"), // [ OEM 주소록 읽기 실패 ]
    CLIENT_CODE_OEM_CONTACT_WRITE_FAIL(30301, "OEM 주소록 쓰기 실패"), // [ OEM 주소록 쓰기 실패 ]
    CLIENT_CODE_CONTACT_SYNC_DB_READ_FAIL(30302, "연락처 Sync 용 DB 읽기 실패"), // [ 연락처 Sync 용 DB 읽기 실패 ]
    CLIENT_CODE_CONTACT_SYNC_DB_WRITE_FAIL(30303, "연락처 Sync 용 DB 쓰기 실패"), // [ 연락처 Sync 용 DB 쓰기 실패 ]
    /**
     * Catch-all for client-side failures. It is a separate constant from RESPONSE_CODE_UNDEFINE,
     * which is for server codes that are not recognized.
     */
    CLIENT_CODE_UNKNOWN_ERROR(39999, "Unknown Error"), // [ 기타 ]

    /**
     * 요청 수행 성공
     */
    RESPONSE_CODE_OK(200, "요청 수행 성공"),

    /**
     * ITS 파라미터 오류
     */
    RESPONSE_CODE_MULTIMEDIA_ITS_PARAMETER_ERROR(300, "ITS 파라미터 오류"),
    /**
     * ITS Delivery 정보를 찾을수 없음
     */
    RESPONSE_CODE_MULTIMEDIA_ITS_DELIVERY_NOT_FIND_INFORMATION(400, "ITS Delivery 정보를 찾을수 없음"),
    /**
     * Not Found
     */
    RESPONSE_CODE_404_NOT_FOUND(404, "Not Found"),
    /**
     * ITS 로직 처리 오류
     */
    RESPONSE_CODE_MULTIMEDIA_ITS_LOGIC_PROCESSING_ERROR(500, "ITS 로직 처리 오류"),
    /**
     * ITS DB 처리 오류
     */
    RESPONSE_CODE_MULTIMEDIA_ITS_DB_PROCESSING_ERROR(501, "ITS DB 처리 오류"),
    /**
     * 네트워크 에러
     */
    RESPONSE_CODE_NETWORK_ERROR(888, "네트워크 에러"),

    /**
     * 요청 수행 실패 (기타 오류)
     */
    RESPONSE_CODE_FAIL(999, "요청 수행 실패 (기타 오류)"),
    /**
     * 결과 값 없음
     */
    RESPONSE_CODE_NO_CONTENTS(1001, "결과 값 없음"),
    /**
     * IDP 서비스 이용 불가 (시스템 점검 등)
     */
    RESPONSE_CODE_NO_SERVICE(1002, "IDP 서비스 이용 불가 (시스템 점검 등)"),
    /**
     * 3초내 로그인 실패
     */
    RESPONSE_CODE_NOT_LOGIN(1003, "3초내 로그인 실패"),

    /**
     * Lookup matches on the number alone, so this constant's position among the 1000 and 2000
     * groups does not affect which code it answers to.
     */
    RESPONSE_CODE_MEMBER_PERMISSION_DENIED(1203, "Member Permission Denied"),

    /**
     * 정의되지 않은 요청
     */
    RESPONSE_CODE_BAD_REQUEST(2000, "정의되지 않은 요청"),
    /**
     * 잘못된 요청 데이터
     */
    RESPONSE_CODE_BAD_REQUEST_DATA(2001, "잘못된 요청 데이터"),
    /**
     * 필수 요청 parameter 부족
     */
    RESPONSE_CODE_REQUEST_DATA_DEFICIENCY(2002, "필수 요청 parameter 부족"),
    /**
     * 데이터 제약 사항 오류
     */
    RESPONSE_CODE_DATA_LENGTH_ERROR(2003, "데이터 제약 사항 오류"),
    /**
     * SP 키 인증 오류
     */
    RESPONSE_CODE_AUTH_KEY_FAIL(2004, "SP 키 인증 오류"),

    /**
     * 등록되어 있지 않은 업체
     */
    RESPONSE_CODE_UNAUTHORIZED_PVD(2005, "등록되어 있지 않은 업체"),
    /**
     * 등록되어 있지 않은 IP로 접근
     */
    RESPONSE_CODE_UNAUTHORIZED_IP(2006, "등록되어 있지 않은 IP로 접근"),
    /**
     * 등록되어 있지 않은 사용자
     */
    RESPONSE_CODE_UNAUTHORIZED(2007, "등록되어 있지 않은 사용자"),
    /**
     * SP Provisioning 정보 없음
     */
    RESPONSE_CODE_NO_PROVISIONING(2008, "SP Provisioning 정보 없음"),
    /**
     * SP Provisioning 미승인
     */
    RESPONSE_CODE_WAIT_PROVISIONING(2009, "SP Provisioning 미승인"),
    /**
     * 휴대전화로 접근하지 않음
     */
    RESPONSE_CODE_NOT_MOBILE_ACCESS(2010, "휴대전화로 접근하지 않음"),
    /**
     * 지원하지 않는 휴대전화 capability
     */
    RESPONSE_CODE_UNSUPPORTED_PHONE(2011, "지원하지 않는 휴대전화 capability"),
    /**
     * SP Config가 등록되지 않음
     */
    RESPONSE_CODE_NOT_REGISTER_CONFIG(2012, "SP Config가 등록되지 않음"),
    /**
     * 인증 Signature 생성 실패
     */
    RESPONSE_CODE_MAC_GENERATE_FAIL(2013, "인증 Signature 생성 실패"),
    /**
     * 자사/타사 검증 실패 (SP Config)
     */
    RESPONSE_CODE_CONFIG_WAP_AUTH_TYPE_FAIL(2014, "자사/타사 검증 실패 (SP Config)"),
    /**
     * 회원유형 검증 실패 (SP Config)
     */
    RESPONSE_CODE_CONFIG_WEB_USER_TYPE_FAIL(2015, "회원유형 검증 실패 (SP Config)"),
    /**
     * SP IP 검증 실패 (SP Config)
     */
    RESPONSE_CODE_CONFIG_SP_ADDR_IP_FAIL(2016, "SP IP 검증 실패 (SP Config)"),
    /**
     * Email 검증 시간 초과
     */
    RESPONSE_CODE_EMAIL_AUTH_PERIOD_EXPIRE(2017, "Email 검증 시간 초과"),
    /**
     * XSS, SQL Injection 코드
     */
    RESPONSE_CODE_XSS_SQLINJECTION_DETECTED(2018, "XSS, SQL Injection 코드"),
    /**
     * User Auth Key 인증 오류
     */
    RESPONSE_CODE_USER_AUTH_KEY_FAIL(2019, "User Auth Key 인증 오류"),
    /**
     * 실명정보 인증 실패
     */
    RESPONSE_CODE_SN_AUTH_KEY_FAIL(2020, "실명정보 인증 실패"),
    /**
     * 휴대폰정보 인증 실패
     */
    RESPONSE_CODE_PHONE_AUTH_KEY_FAIL(2021, "휴대폰정보 인증 실패"),
    /**
     * 휴대폰 명의인증실패
     */
    RESPONSE_CODE_PHONE_NAME_AUTH_FAIL(2022, "휴대폰 명의인증실패"),
    /**
     * 회원실명정보확인실패
     */
    RESPONSE_CODE_PHONE_IDENTITY_COMPARE_FAIL(2023, "회원실명정보확인실패"),
    /**
     * 폰 일시 정지 상태
     */
    RESPONSE_CODE_PHONE_SUSPENDED(2024, "폰 일시 정지 상태"),
    /**
     * 이미 서비스에 가입한 사용자
     */
    RESPONSE_CODE_ALREADY_JOIN(2100, "이미 서비스에 가입한 사용자"),
    /**
     * 가가입 상태인 사용자
     */
    RESPONSE_CODE_WAIT_JOIN(2101, "가가입 상태인 사용자"),
    /**
     * 비밀번호 길이 제약
     */
    RESPONSE_CODE_PASSWORD_LENGTH_ERROR(2102, "비밀번호 길이 제약"),
    /**
     * 비밀번호와 ID가 같음
     */
    RESPONSE_CODE_PASSWORD_ID_ERROR(2103, "비밀번호와 ID가 같음"),
    /**
     * 비밀번호가 숫자로만 구성됨
     */
    RESPONSE_CODE_PASSWORD_ONLY_NUMBER_ERROR(2104, "비밀번호가 숫자로만 구성됨"),
    /**
     * 비밀번호가 문자로만 구성됨
     */
    RESPONSE_CODE_PASSWORD_ONLY_CHAR_ERROR(2105, "비밀번호가 문자로만 구성됨"),
    /**
     * 비밀번호가 특수문자로만 구성됨
     */
    RESPONSE_CODE_PASSWORD_ONLY_SPECIAL_CHAR_ERROR(2106, "비밀번호가 특수문자로만 구성됨"),
    /**
     * pin 길이 제약
     */
    RESPONSE_CODE_PIN_LENGTH_ERROR(2107, "pin 길이 제약"),
    /**
     * pin이 숫자로 구성되지 않음
     */
    RESPONSE_CODE_PIN_NOT_NUMBER_ERROR(2108, "pin이 숫자로 구성되지 않음"),
    /**
     * 사용중인 EMAIL
     */
    RESPONSE_CODE_EMAIL_ALREAD_USE(2109, "사용중인 EMAIL"),
    /**
     * 해지 후 6개월이내 동일한 ID로 가입요청 불가
     */
    RESPONSE_CODE_DISAPPROVAL_ID(2110, "해지 후 6개월이내 동일한 ID로 가입요청 불가"),

    /**
     * 서비스에 등록하여 사용중인 MDN 
     */
    RESPONSE_CODE_MDN_ALREAD_USE(2111, "서비스에 등록하여 사용중인 MDN"),
    
    /*
     * 2120: 타 사용자가 등록한 기기임
     * 2121: 등록되지 않은 기기임
     * 2122: 이미 등록된 기기임
     */
    
    /**
     * 타 사용자가 등록한 기기임
     */
    RESPONSE_CODE_DUP_DEVICE(2120, "타 사용자가 등록한 기기임"),

    
    /**
     * 등록되지 않은 기기임
     */
    RESPONSE_CODE_NO_DEVICE(2121, "등록되지 않은 기기임"),
    
    /**
     * 이미 등록된 기기임 
     */
    RESPONSE_CODE_OVERLAP_DEVICE(2122, "이미 등록된 기기임"),
    /**
     * 존재하지 않는 ID
     */
    RESPONSE_CODE_NOT_EXIST_ID(2200, "존재하지 않는 ID"),
    /**
     * 비밀번호 불일치
     */
    RESPONSE_CODE_WRONG_PASSWD(2201, "비밀번호 불일치"),
    /**
     * 휴대폰 인증 코드 불일치
     */
    RESPONSE_CODE_MOBILE_AUTH_FAIL(2202, "휴대폰 인증 코드 불일치"),

    /**
     * 유무선 가입자로 무선전용 로그인 불가
     */
    RESPONSE_CODE_MDN_AUTH_JOINALL(2203, "유무선 가입자로 무선전용 로그인 불가"),
    
    /**
     * 무선 가입 상태 아님
     */
    RESPONSE_CODE_MDN_AUTH_NOT_WIRELESS_JOIN(2204, "무선 가입 상태 아님"),

    /**
     * 설명 불일치
     */
    RESPONSE_CODE_DISCORD_NAME(2205, "설명 불일치"),

    /**
     * 명의도용 방지 신청 대상자
     */
    RESPONSE_CODE_PREVENT_ILLEGAL_USE(2206, "명의도용 방지 신청 대상자"),

    /**
     * 주민등록번호 구성 오류
     */
    RESPONSE_CODE_SOCIAL_NUMBER_CHECKSUM_ERROR(2207, "주민등록번호 구성 오류"),

    /**
     * 사용자 정보 미존재
     */
    RESPONSE_CODE_INVALID_SOCIAL_NUMBER(2208, "사용자 정보 미존재"),

    /**
     * 한신정 기타 오류
     */
    RESPONSE_CODE_HSJ_OTHER_ERRORS(2209, "한신정 기타 오류"),
    /**
     * i-topping ID 인증 실패
     */
    RESPONSE_CODE_NATEID_AUTH_FAIL(2210, "i-topping ID 인증 실패"),
    /**
     * 자동가입방지 이미지 복제 실패
     */
    RESPONSE_CODE_CLONE_WATERMARK_IMAGE_FAIL(2211, "자동가입방지 이미지 복제 실패"),
    /**
     * 자동가입방지 이미지 생성 실패
     */
    RESPONSE_CODE_CREATE_WATERMARK_IMAGE_FAIL(2212, "자동가입방지 이미지 생성 실패"),
    /**
     * 자동가입방지 이미지 저장 실패
     */
    RESPONSE_CODE_STORE_WATERMARK_IMAGE_FAIL(2213, "자동가입방지 이미지 저장 실패"),
    /**
     * 워터마크 인증 실패
     */
    RESPONSE_CODE_WATERMARK_AUTH_FAIL(2214, "워터마크 인증 실패"),
    /**
     * 가입 신청 상태이므로 로그인 실패
     */
    RESPONSE_CODE_WAIT_JOIN_APPROVE(2215, "가입 신청 상태이므로 로그인 실패"),
    /**
     * SVC_MNG_NUM 가져오기 실패
     */
    RESPONSE_CODE_SVCMNGNUM_GET_FAIL(2216, "SVC_MNG_NUM 가져오기 실패"),
    /**
     * 다중 서비스 가입 시, 타 서비스 가입 실패
     */
    RESPONSE_CODE_MULTIPLE_JOIN_FAIL(2217, "다중 서비스 가입 시, 타 서비스 가입 실패"),
    /**
     * 다중 서비스 가입 시, 타 서비스 해지 실패 
     */
    RESPONSE_CODE_MULTIPLE_SECEDE_FAIL(2218, "다중 서비스 가입 시, 타 서비스 해지 실패"),
    /**
     * 다중 서비스 변경시, 타 서비스 변경 실패
     */
    RESPONSE_CODE_MULTIPLE_MODIFY_FAIL(2219, "다중 서비스 변경시, 타 서비스 변경 실패"),
    /**
     * 다중 서비스 승인시, 타 서비스 승인 실패
     */
    RESPONSE_CODE_MULTIPLE_APPROVE_FAIL(2220, "다중 서비스 승인시, 타 서비스 승인 실패"),
    /**
     * 이메일 불일치(변경전 EMAIL과 현재 IDP에 등록되어 있는 EMAIL이 다르다. (이메일 변경시))
     */
    RESPONSE_CODE_DISCORD_EMAIL(2221, "이메일 불일치(변경전 EMAIL과 현재 IDP에 등록되어 있는 EMAIL이 다르다. (이메일 변경시))"),
    /**
     * 일치하는 사용자 미존재
     */
    RESPONSE_CODE_INVALID_USER_INF(2300, "일치하는 사용자 미존재"),
    /**
     * 입력된 PIN 번호가 일치하지 않음
     */        
    RESPONSE_CODE_WRONG_PIN_NUMBER(2701, "입력된 PIN 번호가 일치하지 않음"),
    /**
     * PIN과 PIN 확인이 일치하지 않음
     */
    RESPONSE_CODE_NOT_CONFIRM_PIN_NUMBER(2702, "PIN과 PIN 확인이 일치하지 않음"),
    /**
     * 무선 서비스에 가입되지 않은 MDN
     */
    RESPONSE_CODE_MDN_NOT_JOIN(2900, "무선 서비스에 가입되지 않은 MDN"),
    /**
     * 접속MDN과 인증된 MDN 불일치
     */
    RESPONSE_CODE_SMS_NOT_CONFIRM_MDN(3010, "접속MDN과 인증된 MDN 불일치"),
    /**
     * 탈퇴한 회원
     */
    RESPONSE_CODE_SMS_NOT_CONFIRM_MEMBER(3011, "탈퇴한 회원"),
    /**
     * 문자 요청 수행 실패
     */
    RESPONSE_CODE_SMS_FAIL(3020, "문자 요청 수행 실패"),
    /**
     * 중복된 문자
     */
    RESPONSE_CODE_SMS_OVERLAP(3021, "중복된 문자"),
    /**
     * 문자 DB 처리 실패
     */
    RESPONSE_CODE_SMS_DB_FAIL(3022, "문자 DB 처리 실패"),
    /**
     * 잘못된 요청 파라미터
     */
    RESPONSE_CODE_SMS_BAD_REQUEST_PARAM(3023, "잘못된 요청 파라미터"),
    /**
     * 문자 요청 수행 부분 성공(업로드/삭제/잠금)
     */
    RESPONSE_CODE_SMS_PARTIAL_SUCCES(3025, "문자 요청 수행 부분 성공(업로드/삭제/잠금)"),
    /**
     * 잠금 문자
     */
    RESPONSE_CODE_SMS_LOCK_MESSAGE(3026, "잠금 문자"),
    /**
     * 일반 문자
     */
    RESPONSE_CODE_SMS_NORMAL_MESSAGE(3027, "일반 문자"),

    /**
     * 한신정 연동 실패
     */
    RESPONSE_CODE_NICE_LINKAGE_FAIL(4000, "한신정 연동 실패"),
    /**
     * UAPS 연동 오류
     */
    RESPONSE_CODE_UAPS_ERROR(4200, "UAPS 연동 오류"),
    /**
     * UAPS 연동 간 SKT 사용자 인증 실패
     */
    RESPONSE_CODE_UAPS_NOT_SKT_USER(4201, "UAPS 연동 간 SKT 사용자 인증 실패"),
    /**
     * 부가서비스 코드 오류
     */
    RESPONSE_CODE_UAPS_NOT_SERVICE_CODE(4202, "부가서비스 코드 오류"),
    /**
     * VSMS 연동 오류
     */
    RESPONSE_CODE_VSMSC_ERROR(4300, "VSMS 연동 오류"),
    /**
     * ECG 연동 오류
     */
    RESPONSE_CODE_ECG_ERROR(4400, "ECG 연동 오류"),
    /**
     * ECG 연동 성공
     */
    RESPONSE_CODE_ECG_N0_0000(4401, "ECG 연동 성공"),
    /**
     * 해당 부가서비스는 기가입
     */
    RESPONSE_CODE_ECG_EP_1304(4402, "해당 부가서비스는 기가입"),
    /**
     * 해당 부가서비스는 미가입
     */
    RESPONSE_CODE_ECG_EP_1305(4403, "해당 부가서비스는 미가입"),
    /**
     * SKT 고객인증 에러
     */
    RESPONSE_CODE_ECG_EP_1203(4404, "SKT 고객인증 에러"),
    /**
     * 파라미터 없음
     */
    RESPONSE_CODE_ECG_EP_0000(4499, "파라미터 없음"),
    /**
     * Nate 인증 연동 실패
     */
    RESPONSE_CODE_NATE_LINKAGE_FAIL(4500, "Nate 인증 연동 실패"),

    /**
     * 서버 or 로직 처리 오류 (Exception)
     */
    RESPONSE_CODE_INTERNAL_SERVER_ERROR(5000, "서버 or 로직 처리 오류 (Exception)"),
    /**
     * XML parsing 오류
     */
    RESPONSE_CODE_XML_PARSING_ERROR(5001, "XML parsing 오류"),
    /**
     * DB access 오류
     */
    RESPONSE_CODE_DB_ERROR(5002, "DB access 오류"),
    /**
     * Config 확인 실패
     */
    RESPONSE_CODE_CHECK_CONFIG_FAIL(5003, "Config 확인 실패"),
    /**
     * UAPS 조회 단말과 동일한 경우
     */
    RESPONSE_CODE_DEVICE_IDENTICAL(5600, "UAPS 조회 단말과 동일한 경우"),
    /**
     * UAPS 조회 단말과 다른 경우
     */
    RESPONSE_CODE_DEVICE_DIFFERENT(5601, "UAPS 조회 단말과 다른 경우"),

    /**
     * Declared after 5600 and 5601 but still matched by its number. Declaration order only changes
     * ordinal(), and isSuccessCode() compares ordinals only against RESPONSE_CODE_OK, so moving
     * this line is harmless.
     */
    IDP_RESPONSE_CODE_FAIL(5500, "IDP 에서 요청수행중 오류"),

    /**
     * Storage Unknown Error
     */
    RESPONSE_CODE_STORAGE_ERROR(6000, "Storage Unknown Error"),
    /**
     * 업로드 불가 – 여유 공간 부족
     */
    RESPONSE_CODE_STORAGE_NOT_ENOUGH(6001, "업로드 불가 – 여유 공간 부족"),
    /**
     * STORAGE 접속 에러
     */
    RESPONSE_CODE_STORAGE_CONNECTION(6002, "STORAGE 접속 에러"),
    /**
     * 보안키 오류
     */
    RESPONSE_CODE_STORAGE_SECRETKEY(6003, "보안키 오류"),
    /**
     * 잘못된 요청
     */
    RESPONSE_CODE_STORAGE_BAD_REQUEST(6004, "잘못된 요청"),
    /**
     * 삭제 불가 – 하위에 파일이 존재
     */
    RESPONSE_CODE_STORAGE_DELETE_FAIL(6005, "삭제 불가 – 하위에 파일이 존재"),
    /**
     * 이동/변경 불가 – 하위에 동일명 존재
     */
    RESPONSE_CODE_STORAGE_RENAME_FAIL(6006, "이동/변경 불가 – 하위에 동일명 존재"),
    /**
     * T cloud에서 파일을 찾을 수 없습니다. 
     */
    RESPONSE_CODE_STORAGE_TARGET_NOT_FOUND(6007, "T cloud에서 파일을 찾을 수 없습니다."),
    /**
     * 잠시 후 재시도
     */
    RESPONSE_CODE_STORAGE_SERVER_BUSY(6008, "잠시 후 재시도"),
    /**
     * 대상 생성 불가 - 이미 있음
     */
    RESPONSE_CODE_STORAGE_ALREADY_EXIST(6009, "대상 생성 불가 - 이미 있음"),
    /**
     * 요청 대상이 디렉토리가 아님 
     */
    RESPONSE_CODE_STORAGE_RESOURCE_IS_NOT_A_DIRECTORY(6010, "요청 대상이 디렉토리가 아님"),
    /**
     * 요청 대상이 디렉토리임 
     */
    RESPONSE_CODE_STORAGE_RESOURCE_IS_DIRECTORY(6011, "요청 대상이 디렉토리임"),
    /**
     * SIGNATURE 인증 시간 초과
     */
    RESPONSE_CODE_STORAGE_SIGNATURE_TIMEOUT(6012, "SIGNATURE 인증 시간 초과"),
    /**
     * SIGNATURE 오류
     */
    RESPONSE_CODE_STORAGE_SIGNATURE_ERROR(6013, "SIGNATURE 오류"),
    /**
     * 파일명 길이 초과
     */
    RESPONSE_CODE_STORAGE_FILENAME_LENGTH_ERROR(6014, "파일명 길이 초과"),
    /**
     * 잘못된 PATH 형식
     */
    RESPONSE_CODE_STORAGE_WRONG_PATH_FORM(6015, "잘못된 PATH 형식"),
    /**
     * 요청 메타데이터를 찾을 수 없음
     */
    RESPONSE_CODE_STORAGE_METADATA_NOT_FOUND(6016, "요청 메타데이터를 찾을 수 없음"),
    /**
     * 썸네일 이미지 생성 실패
     */
    RESPONSE_CODE_STORAGE_THUMBNAIL_CREATE_FAIL(6017, "썸네일 이미지 생성 실패"),
    /**
     * 보관함 삭제 및 이름 변경 실패
     */
    RESPONSE_CODE_STORAGE_CHANGE_FAIL_DEFAULT_DIRECTORY(6100, "보관함 삭제 및 이름 변경 실패"),
    /**
     * User Unknown  Error
     */
    RESPONSE_CODE_USER_ERROR(7000, "User Unknown Error"),
    /**
     * 사용자 아이디 중복
     */
    RESPONSE_CODE_USER_UNIQUE_ID(7001, "사용자 아이디 중복"),
    /**
     * 이메일 중복 
     */
    RESPONSE_CODE_USER_UNIQUE_EMAIL(7002, "이메일 중복 "),
    /**
     *  휴대폰 번호 중복
     */
    RESPONSE_CODE_USER_UNIQUE_MDN(7003, "휴대폰 번호 중복"),
    /**
     * 지원하지 않는 단말
     */
    RESPONSE_CODE_USER_UNSUPPORTED_DEVICE(7004, "지원하지 않는 단말"),
    /**
     * 지원하지 않는 요금제
     */
    RESPONSE_CODE_USER_UNSUPPORTED_PRODUCT(7005, "지원하지 않는 요금제"),
    
    /**
     * simple sync회원(약관동의 및 가입필요)
     */
    RESPONSE_CODE_USER_SIMPLE_SYNC(7006, "simple sync회원(약관동의 및 가입필요)"),
    
    /* 
     * IDP회원 이메일 혹은 이메일/아이디만 일치할 경우 정보 불일치
     */
    RESPONSE_CODE_USER_INFO_DIFFERENT(7007, "IDP회원 이메일 혹은 이메일/아이디만 일치할 경우 정보 불일치"),               
    
    /**
     * Tcloud 회원 번호 생성 실패
     */
    RESPONSE_CODE_USER_GET_REG_MEM_NO_FAIL(7008, "Tcloud 회원 번호 생성 실패"),   
    /**
     * Tcloud 저장공간 생성 실패
     */
    RESPONSE_CODE_USER_STORAGE_CREATE_FAIL(7009, "Tcloud 저장공간 생성 실패"),       
    /**
     * Tcloud 회원 등록 실패
     */
    RESPONSE_CODE_USER_REG_MEMBER_FAIL(7010, "Tcloud 회원 등록 실패"),    
    /**
     * Tcloud 회원 이력 등록 실패
     */
    RESPONSE_CODE_USER_REG_MEMBER_HIST_FAIL(7011, "Tcloud 회원 이력 등록 실패"),  
    /**
     * Tcloud 회원 회선 이력 등록 실패
     */
    RESPONSE_CODE_USER_REG_MEMBER_LN_HIST_FAIL(7012, "Tcloud 회원 회선 이력 등록 실패"), 
    /**
     * Tcloud 회원 구매 이력 등록 실패
     */
    RESPONSE_CODE_USER_REG_MEMBER_BUY_HIST_FAIL(7013, "Tcloud 회원 구매 이력 등록 실패"),        
    /**
     * Tcloud 회원 삭제 실패
     */
    RESPONSE_CODE_USER_FAIL_DELETE_MEMBER(7014, "Tcloud 회원 삭제 실패"),      
    /**
     * Tcloud 회원 이력 삭제 실패
     */
    RESPONSE_CODE_USER_FAIL_DELETE_MEMBER_HIST(7015,"Tcloud 회원 이력 삭제 실패"),      
    /**
     * Tcloud 회원 회선 이력 삭제 실패
     */
    RESPONSE_CODE_USER_FAIL_DELETE_MEMBER_LN_HIST(7016,"Tcloud 회원 회선 이력 삭제 실패"),   
    /**
     * Tcloud 회원 구매 이력 삭제 실패
     */
    RESPONSE_CODE_USER_FAIL_DELETE_MEMBER_BUY_HIST(7017,"Tcloud 회원 구매 이력 삭제 실패"),        
    /**
     * Tcloud 회원 수정 실패
     */
    RESPONSE_CODE_USER_FAIL_MODIFY_MEMBER(7018,"Tcloud 회원 수정 실패"),   
    /**
     * IDP Response 코드없음
     */
    RESPONSE_CODE_USER_FAIL_RESPONSE_NULL_IDP(7019, "IDP Response 코드없음"), 
    /**
     * 세션 NULL
     */
    RESPONSE_CODE_USER_FAIL_RESPONSE_NULL_SESSION(7020, "세션 NULL"),   
    /**
     * 회원_주소록_설정_정보 입력 실패
     */
    RESPONSE_CODE_USER_FAIL_INSERT_MEM_CAB_SET_INFO(7021, "회원_주소록_설정_정보 입력 실패"),   
    /**
     * 회원정보 조회 실패
     */
    RESPONSE_CODE_USER_FALE_GET_MEMBER(7022, "회원정보 조회 실패"), 
    /**
     * IDP Facade 연동 실패
     */
    RESPONSE_CODE_USER_FAIL_IDP(7023, "IDP Facade 연동 실패"),  
    /**
     * NGCP Facade 연동 실패
     */
    RESPONSE_CODE_USER_FAIL_NGCP(7024, "NGCP Facade 연동 실패"),  
    /**
     * 세션 삭제 실패
     */
    RESPONSE_CODE_USER_FAIL_SESSION_DELETE(7025,"세션 삭제 실패"),    
    /**
     * 세션 수정 실패
     */
    RESPONSE_CODE_USER_FAIL_SESSION_MODIFY(7026,"세션 수정 실패"),
    /**
     * MAIL Facade 연동 실패
     */
    RESPONSE_CODE_USER_FAIL_MAIL(7027, "MAIL Facade 연동 실패"), 
    /**
     * 존재하지 않는 MDN 
     */
    RESPONSE_CODE_USER_FAIL_NOT_EXIST_MDN(7028, "존재하지 않는 MDN"), 
    /**
     * 임시 비밀번호가 빈문자열임
     */
    RESPONSE_CODE_USER_FAIL_FIND_PASSWD_NULL(7029, "임시 비밀번호가 빈문자열임"),    
    /**
     * 로그인한 회원 번호와 다름
     */
    RESPONSE_CODE_USER_FAIL_DEFFERENT_MEM_NO(7030,"로그인한 회원 번호와 다름"),  
    /**
     * 로그인한 회원 아이디와 다름
     */
    RESPONSE_CODE_USER_FAIL_DEFFERENT_MEM_ID(7031,"로그인한 회원 아이디와 다름"),  
    /**
     * 이메일 불일치
     */
    RESPONSE_CODE_USER_FAIL_IDP_2201_WRONG_EMAIL(7032,"이메일 불일치"),  
    /**
     * 이메일 미인증
     */
    RESPONSE_CODE_USER_FAIL_IDP_EMAIL_CERT_STAT_N(7033,"이메일 미인증"),    
    /**
     * 발송불가 메일
     */
    RESPONSE_CODE_USER_FAIL_MAIL_550(7034,"발송불가 메일"),   
    /**
     * 탈퇴불가 - SMS 미삭제
     */
    RESPONSE_CODE_USER_FAIL_SECEDE_MEMBER_REMAIN_SMS(7035,"탈퇴불가 - SMS 미삭제"),
    /**
     * 탈퇴불가 - 주소록 미삭제
     */
    RESPONSE_CODE_USER_FAIL_SECEDE_MEMBER_REMAIN_ADD(7036,"탈퇴불가 - 주소록 미삭제"),
    /**
     * 탈퇴불가 - 스토리지 미삭제
     */
    RESPONSE_CODE_USER_FAIL_SECEDE_MEMBER_REMAIN_STORAGE(7037,"탈퇴불가 - 스토리지 미삭제"),
    /**
     * 주소록 연동 실패
     */
    RESPONSE_CODE_USER_FAIL_ADD(7038, "주소록 연동 실패"),
    /**
     * IDP 통합회원 (타 서비스 가입 회원)
     */
    RESPONSE_CODE_USER_FAIL_IDP_MEMBER(7039, "IDP 통합회원 (타 서비스 가입 회원)"),
    /**
     * 휴대폰 비인증 회원
     */
    RESPONSE_CODE_USER_FAIL_TCD_HS_AUTH_FAIL(7040, "휴대폰 비인증 회원"),
    /**
     * Sms 인증번호 발송 실패
     */
    RESPONSE_CODE_USER_FAIL_VSMSS(7041, "Sms 인증번호 발송 실패"),
    /**
     * 프로필이미지 등록 오류
     */
    RESPONSE_CODE_USER_FAIL_PROFILE_IMG_SAVE(7042, "프로필이미지 등록 오류"),
    /**
     * 약관버전 불일치
     */
    RESPONSE_CODE_USER_FAIL_CLAUSE_VER_OLD(7043, "약관버전 불일치"),
    /**
     * 약관동의 처리 실패
     */
    RESPONSE_CODE_USER_FAIL_CLAUSE_AGREE(7044, "약관동의 처리 실패"),
    /**
     * 사용자 프로필 조회 탈퇴한 회원
     */
    RESPONSE_CODE_PROFILE_MEMBER_LEAVE(7052, "사용자 프로필 조회 탈퇴한 회원"),

    
    /**
     * 수신번호가 없습니다. NGcP
     */
    RESPONSE_CODE_NGCP_NULL_RECIEVE_NUMBER(8000, "수신번호가 없습니다. NGcP"),

    /**
     * Spam 으로 등록된 SVC_ID 값과 수신번호 입니다. NGcP
     */
    RESPONSE_CODE_NGCP_1(8001, "Spam 으로 등록된 SVC_ID 값과 수신번호 입니다. NGcP"),

    /**
     * 유효기간 만료 VSMS
     */
    RESPONSE_CODE_NGCP_3(8003, "유효기간 만료 VSMS"),

    /**
     * Undeliverable/NPDB 가입자없음 VSMS
     */
    RESPONSE_CODE_NGCP_5(8005, "Undeliverable/NPDB 가입자없음 VSMS"),

    /**
     * 수신번호가 SKT 가입고객이 아닙니다. NGcP
     */
    RESPONSE_CODE_NGCP_6(8006, "수신번호가 SKT 가입고객이 아닙니다. NGcP"),

    /**
     * 번호 이동된 가입자 VSMS
     */
    RESPONSE_CODE_NGCP_7(8007, "번호 이동된 가입자 VSMS"),

    /**
     * KTF 로 번호 이동된 가입자 VSMS
     */
    RESPONSE_CODE_NGCP_8(8008, "KTF 로 번호 이동된 가입자 VSMS"),

    /**
     * LGT 로 번호 이동된 가입자 VSMS
     */
    RESPONSE_CODE_NGCP_9(8009, "LGT 로 번호 이동된 가입자 VSMS"),

    /**
     * 정의되지 않은 서비스입니다. VSMS
     */
    RESPONSE_CODE_NGCP_10(8010, "정의되지 않은 서비스입니다. VSMS"),

    /**
     * 사용정지 가입자입니다 VSMS
     */
    RESPONSE_CODE_NGCP_11(8011, "사용정지 가입자입니다 VSMS"),

    /**
     * 한글 가입자를 영문 가입자라고 잘못 판단 VSMS
     */
    RESPONSE_CODE_NGCP_12(8012, "한글 가입자를 영문 가입자라고 잘못 판단 VSMS"),

    /**
     * 영문 가입자를 한글 가입자라고 잘못 판단 VSMS
     */
    RESPONSE_CODE_NGCP_13(8013, "영문 가입자를 한글 가입자라고 잘못 판단 VSMS"),

    /**
     * 수신번호가 오류인경우 자리수부족 혹은 자리수 초과 (혹은 미가입자인 경우) VSMS
     */
    RESPONSE_CODE_NGCP_14(8014, "수신번호가 오류인경우 자리수부족 혹은 자리수 초과 (혹은 미가입자인 경우) VSMS"),

    /**
     * URL sms 가입자 동의 DB 에 등록되어 있지 않습니다 VSMS
     */
    RESPONSE_CODE_NGCP_15(8015, "URL sms 가입자 동의 DB 에 등록되어 있지 않습니다 VSMS"),

    /**
     * 메시지의 데이터가 잘못되었습니다 VSMS
     */
    RESPONSE_CODE_NGCP_16(8016, "메시지의 데이터가 잘못되었습니다 VSMS"),

    /**
     * CID 가 등록되어 있지 않습니다 VSMS
     */
    RESPONSE_CODE_NGCP_20(8020, "CID 가 등록되어 있지 않습니다 VSMS"),

    /**
     * MsgCode 가 등록되어 있지 않습니다 VSMS
     */
    RESPONSE_CODE_NGCP_21(8021, "MsgCode 가 등록되어 있지 않습니다 VSMS"),

    /**
     * MsgSubCode 가 등록되어 있지 않습니다 VSMS
     */
    RESPONSE_CODE_NGCP_22(8022, "MsgSubCode 가 등록되어 있지 않습니다 VSMS"),

    /**
     * Message Sequence Number 가 틀립니다 VSMS
     */
    RESPONSE_CODE_NGCP_23(8023, "Message Sequence Number 가 틀립니다 VSMS"),

    /**
     * 잘못된 Data Type(KOR, ENG, BINARY,…)이 지정되었습니다 VSMS
     */
    RESPONSE_CODE_NGCP_24(8024, "잘못된 Data Type(KOR, ENG, BINARY,…)이 지정되었습니다 VSMS"),

    /**
     * 정의된 시간당 일정량의 호 수를 초과하였습니다 VSMS
     */
    RESPONSE_CODE_NGCP_25(8025, "정의된 시간당 일정량의 호 수를 초과하였습니다 VSMS"),

    /**
     * 입력 파라미터 정보 오류
     */
    RESPONSE_CODE_NGCP_31_UAPROFILE_INVALID_PARAMETER(8031, "입력 파라미터 정보 오류"),

    /**
     * 등록된 MDN 번호가 아님 (SKT 고객 아님)
     */
    RESPONSE_CODE_NGCP_40_MOBILE_RES_NOT_SKT_MEMBER(8040, "등록된 MDN 번호가 아님 (SKT 고객 아님)"),

    /**
     * 등록된 MIN 번호가 아님 (SKT 고객 아님)
     */
    RESPONSE_CODE_NGCP_41_MOBILE_RES_INVALID_MIN(8041, "등록된 MIN 번호가 아님 (SKT 고객 아님)"),

    /**
     * 등록된 CP 가 아님
     */
    RESPONSE_CODE_NGCP_50_CP_RES_NOT_REGIST(8050, "등록된 CP 가 아님"),

    /**
     * CP 비밀번호가 유효하지 않음
     */
    RESPONSE_CODE_NGCP_51_CP_RES_INVALID_PASS(8051, "CP 비밀번호가 유효하지 않음"),

    /**
     * 권한이 없는 CP 입니다.
     */
    RESPONSE_CODE_NGCP_52_CP_RES_NOT_AUTHORIZE(8052, "없권한이 없는 CP 입니다."),

    /**
     * SM Receiver 내부의 Queue Overflow 로 인한 시스템 장애상태로 서비스를 중단합니다VSMS
     */
    RESPONSE_CODE_NGCP_60(8060, "SM Receiver 내부의 Queue Overflow 로 인한 시스템 장애상태로 서비스를 중단합니다VSMS"),

    /**
     * VSMSS 접속 오류 VSMS
     */
    RESPONSE_CODE_NGCP_62(8062, "VSMSS 접속 오류 VSMS"),

    /**
     * SKT 명의자 주민번호와 다름
     */
    RESPONSE_CODE_NGCP_80_SKT_RES_INVALID_PERSON_ID(8080, "SKT 명의자 주민번호와 다름"),

    /**
     * 해당 부가서비스가 존재하지 않음
     */
    RESPONSE_CODE_NGCP_90_SERVICE_RES_NOT_EXIST(8090, "해당 부가서비스가 존재하지 않음"),

    /**
     * 해당 부가서비스 고객이 아님
     */
    RESPONSE_CODE_NGCP_91_SERVICE_RES_NOT_SERVICE_MEMBER(8091, "해당 부가서비스 고객이 아님"),

    /**
     * 다이어리 목록 조회 실패
     */
    RESPONSE_CODE_MYDIARY_FAIL_SEARCH(8100, "다이어리 목록 조회 실패"),

    /**
     * 다이어리 등록 실패
     */
    RESPONSE_CODE_MYDIARY_FAIL_ADD(8101, "다이어리 등록 실패"),

    /**
     * 다이어리 수정 실패
     */
    RESPONSE_CODE_MYDIARY_FAIL_MODIFY(8102, "다이어리 수정 실패"),

    /**
     * 다이어리 삭제 실패
     */
    RESPONSE_CODE_MYDIARY_FAIL_DELETE(8103, "다이어리 삭제 실패"),

    /**
     * 해당 다이어리가 없음
     */
    RESPONSE_CODE_MYDIARY_NO_CONTENTS(8104, "해당 다이어리가 없음"),

    /**
     * 다이어리 친구 없음
     */
    RESPONSE_CODE_MYDIARY_NO_HAS_SHARE(8108, "다이어리 친구 없음"),

    /**
     * SKT 에 등록된 Client ID 가 아닙니다.
     */
    RESPONSE_CODE_NGCP_110_UAPROFILE_RES_INVALID_CLIENTID(8110, "SKT 에 등록된 Client ID 가 아닙니다."),

    /**
     * SKT 에 등록된 IMSI 가 아님
     */
    RESPONSE_CODE_NGCP_120_UAPROFILE_RES_INVALID_IMSI(8120, "SKT 에 등록된 IMSI 가 아님"),

    /**
     * 버디 요청 전체 실패
     */
    RESPONSE_CODE_BUDDY_FAIL(8201, "버디 요청 전체 실패"),

    /**
     * 버디 요청 부분 실패
     */
    RESPONSE_CODE_BUDDY_PARTIAL_FAIL(8202, "버디 요청 부분 실패"),

    /**
     * 잘못된 요청 포맷
     */
    RESPONSE_CODE_BUDDY_BAD_REQ_FORMAT(8203, "잘못된 요청 포맷"),

    /**
     * 잘못된 파라미터
     */
    RESPONSE_CODE_BUDDY_DB_NOT_FOUND(8204, "잘못된 파라미터"),

    /**
     * DB 처리 실패
     */
    RESPONSE_CODE_BUDDY_DB_FAIL(8205, "DB 처리 실패"),

    /**
     * 친구가 아닌 회원
     */
    RESPONSE_CODE_BUDDY_NOT_BUDDY(8206, "친구가 아닌 회원"),

    /**
     * 이미 친구인 MDN
     */
    RESPONSE_CODE_BUDDY_ALREADY_BUDDY(8207, "이미 친구인 MDN"),

    /**
     * 이미 삭제된 상태
     */
    RESPONSE_CODE_BUDDY_ALREADY_DELETE_STAT(8208, "이미 삭제된 상태"),

    /**
     * 이미 차단된 상태
     */
    RESPONSE_CODE_BUDDY_ALREADY_BLOCK_STAT(8209, "이미 차단된 상태"),

    /**
     * 차단 상태가 아님
     */
    RESPONSE_CODE_BUDDY_NOT_BLOCK_STAT(8210, "차단 상태가 아님"),

    /**
     * VSMSS Facade 연동 실패
     */
    RESPONSE_CODE_BUDDY_FAIL_VSMSS(8211, "VSMSS Facade 연동 실패"),

    /**
     * MAIL Facade 연동 실패
     */
    RESPONSE_CODE_BUDDY_FAIL_MAIL(8212, "MAIL Facade 연동 실패"),

    /**
     * 다운로드 URL 실패(STORAGE)
     */
    RESPONSE_CODE_BUDDY_FAIL_DOWNURL(8213, "다운로드 URL 실패(STORAGE)"),

    /**
     * 친구에 의한 삭제 상태
     */
    RESPONSE_CODE_BUDDY_DELETE_STAT_BY_BUDDY(8214, "친구에 의한 삭제 상태"),

    /**
     * 친구에 의한 차단 상태
     */
    RESPONSE_CODE_BUDDY_BLOCK_STAT_BY_BUDDY(8215, "친구에 의한 차단 상태"),

    /**
     * 연락처 업데이트 실패
     */
    RESPONSE_CODE_BUDDY_CONTACT_UPDATE_FAIL(8216, "연락처 업데이트 실패"),

    /**
     * 연락처 추가 실패
     */
    RESPONSE_CODE_BUDDY_CONTACT_INSERT_FAIL(8217, "연락처 추가 실패"),

    /**
     * 버디 추가 실패
     */
    RESPONSE_CODE_BUDDY_INSERT_FAIL(8218, "버디 추가 실패"),

    /**
     * 버디 조회 실패
     */
    RESPONSE_CODE_BUDDY_LIST_FAIL(8219, "버디 조회 실패"),

    /**
     * 회원 조회 실패
     */
    RESPONSE_CODE_BUDDY_MEMBER_NOT_FOUND(8220, "회원 조회 실패"),

    /**
     * 잘못된 Object Id
     */
    RESPONSE_CODE_BUDDY_INVALID_OBJECT_ID(8221, "잘못된 Object Id"),

    /**
     * 푸쉬 서비스 연동실패
     */
    RESPONSE_CODE_BUDDY_PUSH_NOTI_FAIL(8222, "푸쉬 서비스 연동실패"),

    /**
     * 버디 회원테이블에 활성화된 MDN 2개이상 존재
     */
    RESPONSE_CODE_BUDDY_MDN_EXIST_MORE_THAN_2(8223, "버디 회원테이블에 활성화된 MDN 2개이상 존재"),

    /**
     * 모든 Connection 이 사용중입니다.
     */
    RESPONSE_CODE_NGCP_250_ALL_CONNECTION_USED(8250, "모든 Connection 이 사용중입니다."),

    /**
     * ConnectionPool 이 생성되지 않았습니다.
     */
    RESPONSE_CODE_NGCP_251_CONNECTIONPOOL_IS_NOT_CREATED(8251, "ConnectionPool 이 생성되지 않았습니다."),

    /**
     * 단말정보가 명확하지 않음
     */
    RESPONSE_CODE_NGCP_252_MOBILE_RES_INSUFFICIENT_INFORM(8252, "단말정보가 명확하지 않음"),

    /**
     * DB 조회 시 오류 발생
     */
    RESPONSE_CODE_NGCP_253_DB_CONNECT_ERROR(8253, "DB 조회 시 오류 발생"),

    /**
     * 정의되지 않은 오류
     */
    RESPONSE_CODE_NGCP_254_CP_RES_ERROR_MOBILE_RES_ERROR(8254, "정의되지 않은 오류"),

    /**
     * SNS 연동 미 인증
     */
    RESPONSE_CODE_SNS_NOT_AUTH(8301, "SNS 연동 미 인증"),

    /**
     * 해당 SNS 사용자가 아님
     */
    RESPONSE_CODE_SNS_NOT_SNS_USER(8302, "해당 SNS 사용자가 아님"),

    /**
     * 재인증 필요
     */
    RESPONSE_CODE_SNS_RE_AUTH_NEED(8303, "재인증 필요"),

    /**
     * 로그인 화면 호출 인증 키 불 일치
     */
    RESPONSE_CODE_SNS_REQUEST_KEY_INVALID(8304, "로그인 화면 호출 인증 키 불 일치"),

    /**
     * 사진첩 이용 불가
     */
    RESPONSE_CODE_SNS_RESPONSE_NULL(8305, "사진첩 이용 불가"),

    /**
     * 지원하지 않는 파일 확장자
     */
    RESPONSE_CODE_SNS_NOT_SUPPORT_FILETYPE(8306, "지원하지 않는 파일 확장자"),

    /**
     * 2mb 파일 용량 제한 오버
     */
    RESPONSE_CODE_SNS_2MB_FILESIZE_OVER(8307, "2mb 파일 용량 제한 오버"),

    /**
     * IDP 접속 실패
     */
    RESPONSE_CODE_SNS_IDP_ERROR(8308, "IDP 접속 실패"),

    /**
     * System 에러
     */
    RESPONSE_CODE_SNS_SYSTEM_ERROR(8309, "System 에러"),

    /**
     * URL 다운로드 실패
     */
    RESPONSE_CODE_SNS_URL_DOWN_ERROR(8310, "URL 다운로드 실패"),

    /**
     * NAS 파일 저장 실패
     */
    RESPONSE_CODE_SNS_FILE_ERROR(8311, "NAS 파일 저장 실패"),

    /**
     * SNS 스토리지 저장 실패
     */
    RESPONSE_CODE_SNS_STORAGE_ERROR(8312, "SNS 스토리지 저장 실패"),

    /**
     * 네이트온 에러
     */
    RESPONSE_CODE_SNS_NATEON_ERROR(8313, "네이트온 에러"),

    /**
     * 페이스북 에러
     */
    RESPONSE_CODE_SNS_FACEBOOK_ERROR(8314, "페이스북 에러"),

    /**
     * 멜론 에러
     */
    RESPONSE_CODE_SNS_MELON_ERROR(8315, "멜론 에러"),

    /**
     * 레거시 서버 연결 실패
     */
    RESPONSE_CODE_SNS_LEGACY_CONNECTION_ERROR(8316, "레거시 서버 연결 실패"),

    /**
     * 지원하지 않는 파일
     */
    RESPONSE_CODE_SNS_NOT_SUPPORT_SNSTYPE(8317, "지원하지 않는 파일"),

    /**
     * 잘못된 회원
     */
    RESPONSE_CODE_SNS_NOT_VALID_MEMBER(8318, "잘못된 회원"),

    /**
     * 잘못된 콘텐츠 ID
     */
    RESPONSE_CODE_SNS_NOT_VALID_CONTENTSID(8319, "잘못된 콘텐츠 ID"),

    /**
     * 사진첩 이용 불가
     */
    RESPONSE_CODE_SNS_PICTURE_RESPONSE_NULL(8320, "사진첩 이용 불가"),

    /**
     * 필수 파라메터 누락
     */
    NOT_EXIST_NECESSARY_PARAMS(8321, "필수 파라메터 누락"),

    /**
     * 파라메터 형식 오류
     */
    INVALID_PARAM(8322, "파라메터 형식 오류"),

    /**
     * HTTPS 만 허용
     */
    ONLY_HTTPS_ALLOWED(8323, "HTTPS만 허용"),

    /**
     * 컨슈머정보 오류
     */
    NOT_EXIST_THIS_CONSUMER_KEY_OR_SVCKEY(8324, "컨슈머정보 오류"),

    /**
     * API URL 이 잘못되었음
     */
    NOT_EXIST_THIS_API_INFO(8325, "API URL이 잘못되었음"),

    /**
     * API URL 이 잘못되었음
     */
    INVALID_API_INFO(8326, "API URL이 잘못되었음"),

    /**
     * TOKEN 오류(존재하지 않는 토큰이거나 기한 만료 )
     */
    RESPONSE_CODE_SNS_INVALID_TOKEN(8327, "TOKEN 오류(존재하지 않는 토큰이거나 기한 만료 )"),

    /**
     * 내부망 응답 오류
     */
    INVALID_RESULT(8328, "내부망 응답 오류"),

    /**
     * 내부망 접속 오류
     */
    INVALID_APIS_SRC_URL(8329, "내부망 접속 오류"),

    /**
     * 내부망 접속 오류
     */
    FAIL_REQUEST_THE_SRC_URL(8330, "내부망 접속 오류"),

    /**
     * 인증시스템 접속 오류
     */
    CANR_CONNECT_AUTH_SYSTEM(8331, "인증시스템 접속 오류"),

    /**
     * 일일 요청 횟수 초과
     */
    OVER_REQIEST_LIMIT(8332, "일일 요청 횟수 초과"),

    /**
     * 이용자가 openAPI 를 통한 정보 제공을 거부했음
     */
    DENY_BY_USER(8333, "이용자가 openAPI를 통한 정보 제공을 거부했음"),

    /**
     * 구간 암호화 key 오류 
     */
    INVALID_KEY_VERSION(8334, "구간 암호화 key 오류"),

    /**
     * Authorization HEADER 값 미입력 
     */
    NO_AUTHORIZATION_HEADER(8335, "Authorization HEADER"),

    /**
     * DB 관련 오류 발생
     */
    DB_ERROR(8336, "DB 관련 오류 발생"),

    /**
     * openAPI system 점검중
     */
    SYSTEM_MAINTENANCE(8337, "openAPI system 점검중"),

    /**
     * 파일 업로드 API 에서 파일 사이즈 제한 오류 (max size : 2mb)
     */
    FILE_SIZE_OVER(8338, "(max size : 2mb)파일 업로드 API 에서 파일 사이즈 제한 오류"),

    /**
     * 파일 업로드 API 에서 파일 형식 오류
     */
    OPEN_API_ERROR_INVALID_FAILE(8339, "파일 업로드 API 에서 파일 형식 오류"),

    /**
     * 인증 만료
     */
    RESPONSE_CODE_SNS_RE_AUTH_8340(8340, "인증 만료"),

    /**
     * 인증 만료
     */
    RESPONSE_CODE_SNS_RE_AUTH_8341(8341, "인증 만료"),

    /**
     * UploadAck 연동 실패
     */
    RESPONSE_CODE_SNS_UPLOAD_ACK_ERROR(8342, "UploadAck 연동 실패"),

    /**
     * 멜론 인증 실패
     */
    RESPONSE_CODE_SNS_MELON_DEL_AUTH_ERROR(8343, "멜론 인증 실패"),

    /**
     * 이미 인증된 사용자
     */
    RESPONSE_CODE_MELON_OHTER_USER_AUTH(8344, "이미 인증된 사용자"),

    /**
     * 멜론 서버 시스템 점검
     */
    RESPONSE_CODE_SNS_MELON_SYSTEM_CHECK(8345, "멜론 서버 시스템 점검"),

    /**
     * 멜론 데이터 파싱 오류
     */
    RESPONSE_CODE_SNS_MELON_PARSING_ERROR(8346, "멜론 데이터 파싱 오류"),

    /**
     * 재생목록 조회 실패
     */
    RESPONSE_CODE_PLAYLIST_FAIL_RETRIEVE(8430, "재생목록 조회 실패"),

    /**
     * 재생목록 추가 실패
     */
    RESPONSE_CODE_PLAYLIST_FAIL_ADD(8440, "재생목록 추가 실패"),

    /**
     * 재생목록명 중복
     */
    RESPONSE_CODE_PLAYLIST_FAIL_DUPLICATE_PLY_LIST_NM(8441, "재생목록명 중복"),

    /**
     * 재생목록 등록 성공
     */
    RESPONSE_CODE_PLAYLIST_SUCCESS_ADD(8442, "재생목록 등록 성공"),

    /**
     * 재생목록 수정 실패
     */
    RESPONSE_CODE_PLAYLIST_FAIL_MODIFY(8450, "재생목록 수정 실패"),

    /**
     * 재생목록 수정 성공
     */
    RESPONSE_CODE_PLAYLIST_SUCCESS_MODIFY(8451, "재생목록 수정 성공"),

    /**
     * 재생목록 삭제 실패
     */
    RESPONSE_CODE_PLAYLIST_FAIL_DELETE(8460, "재생목록 삭제 실패"),

    /**
     * 존재하지 않는 재생목록
     */
    RESPONSE_CODE_PLAYLIST_FAIL_NO_PLY_LIST(8461, "존재하지 않는 재생목록"),

    /**
     * 재생목록 삭제 성공
     */
    RESPONSE_CODE_PLAYLIST_SUCCESS_DELETE(8462, "재생목록 삭제 성공"),

    /**
     * 재생목록 유효성 체크 실패
     */
    RESPONSE_CODE_PLAYLIST_FAIL_CHECK(8463, "재생목록 유효성 체크 실패"),

    /**
     * 유효한 재생목록
     */
    RESPONSE_CODE_PLAYLIST_SUCCESS_CHECK(8464, "유효한 재생목록"),

    /**
     * 재생목록 파일 조회 실패
     */
    RESPONSE_CODE_PLAYLIST_FAIL_FILE_RETRIEVE(8470, "재생목록 파일 조회 실패"),

    /**
     * 재생목록 파일 추가 실패
     */
    RESPONSE_CODE_PLAYLIST_FAIL_FILE_ADD(8480, "재생목록 파일 추가 실패"),

    /**
     * 재생목록에 중복된 파일 존재
     */
    RESPONSE_CODE_PLAYLIST_FAIL_FILE_ADD_DUPLICATE(8481, "재생목록에 중복된 파일 존재"),

    /**
     * 음원 인덱스 필수항목 없음
     */
    RESPONSE_CODE_PLAYLIST_FAIL_NO_MUS_IDX(8482, "음원 인덱스 필수항목 없음"),

    /**
     * 음원 제목 필수항목 없음
     */
    RESPONSE_CODE_PLAYLIST_FAIL_NO_MUS_NM(8483, "음원 제목 필수항목 없음"),

    /**
     * 음원 파일 경로 필수항목 없음
     */
    RESPONSE_CODE_PLAYLIST_FAIL_NO_MUS_PATH(8484, "음원 파일 경로 필수항목 없음"),

    /**
     * 음원등록 성공
     */
    RESPONSE_CODE_PLAYLIST_SUCCESS_FILE_ADD(8485, "음원등록 성공"),

    /**
     * 재생목록 파일 삭제 실패
     */
    RESPONSE_CODE_PLAYLIST_FAIL_FILE_DELETE(8490, "재생목록 파일 삭제 실패"),

    /**
     * 존재하지 않는 음원
     */
    RESPONSE_CODE_PLAYLIST_FAIL_NO_MUSIC(8491, "존재하지 않는 음원"),

    /**
     * 재생목록 파일 삭제 성공
     */
    RESPONSE_CODE_PLAYLIST_SUCCESS_FILE_DELETE(8492, "재생목록 파일 삭제 성공"),

    /**
     * 공유태그방장이 아님
     */
    RESPONSE_CODE_NOT_SHARE_TAG_MASTER(8501, "공유태그방장이 아님"),

    /**
     * 권한이 없음 - 방장 외에 공유방을 삭제 시키려고 할때- 방장이나 자신 이외에 공유사용자를 해지하려 할때
     */
    RESPONSE_CODE_NOT_AUTH(8502, "권한이 없음 - 방장 외에 공유방을 삭제 시키려고 할때- 방장이나 자신 이외에 공유사용자를 해지하려 할때"),

    /**
     * 공유방이 존재하지 않을때
     */
    RESPONSE_SHARE_TAG_NOT_EXITS(8503, "공유방이 존재하지 않을때"),

    /**
     * 회원번호와 회원ID 둘다 존재하지 않을때
     */
    RESPONSE_SHARE_MEMID_OR_MEMNO_NO_EXITS(8504, "회원번호와 회원ID 둘다 존재하지 않을때"),

    /**
     * 공유 사용자 설정 중복된 태그ID,회원번호
     */
    RESPONSE_CODE_DUP_SHRD_USR(8505, "공유 사용자 설정 중복된 태그ID,회원번호"),

    /**
     * 공유태그매핑 생성 중복된 태그ID,컨텐츠ID
     */
    RESPONSE_CODE_DUP_SHRD_MAPPING(8506, "공유태그매핑 생성 중복된 태그ID,컨텐츠ID"),

    /**
     * 메타 Contents 정보가 존재하지 않음
     */
    RESPONSE_CODE_TAGNM_OVERLAP(8601, "메타 Contents 정보가 존재하지 않음"),

    /**
     * 메타트리 정보가 존재하지 않음
     */
    RESPONSE_CODE_META_TREE_INFO_NO_EXITS(8610, "메타트리 정보가 존재하지 않음"),

    /**
     * 메타 Contents 정보가 존재하지 않음
     */
    RESPONSE_CODE_META_CONTENTS_NO_EXISTS(8611, "메타 Contents 정보가 존재하지 않음"),

    /**
     * PRESENCE서버오류
     */
    RESPONSE_CODE_PRESENCE_SERVER_ERROR(8700, "PRESENCE서버오류"),

    /**
     * 디바이스의 PRESENCE 서버로그인정보획득실패
     */
    RESPONSE_CODE_PRESENCE_CURRENT_DEVICE_ERROR(8701, "디바이스의 PRESENCE 서버로그인정보획득실패"),

    /**
     * 대상디바이스의 PRESENCE 서버로그인정보획득실패
     */
    RESPONSE_CODE_PRESENCE_TARGET_DEVICE_ERROR(8702, "대상디바이스의 PRESENCE 서버로그인정보획득실패"),

    /**
     * 전송 Device 미접속
     */
    RESPONSE_CODE_SEND_DVC_TCLOUD_SERVICE_NO_CONNECT(8733, "전송 Device 미접속"),

    /**
     * 수신 Device 미접속
     */
    RESPONSE_CODE_RECEIVE_DVC_TCLOUD_SERVICE_NO_CONNECT(8734, "수신 Device 미접속"),
    
    /**
     * PRESENCE 서버 OFF
     */
    RESPONSE_CODE_PRESENCE_SERVER_OFF(8799, "PRESENCE 서버 OFF"),
    
    /**
     * 한글 가입자를 영문 가입자라고 잘못 판단 VSMS
     */
    RESPONSE_CODE_NGCP_999(8999, "한글 가입자를 영문 가입자라고 잘못 판단 VSMS"),

    /**
     * Address Unknown  Error
     */
    RESPONSE_CODE_ADDRESS_ERROR(9000, "Address Unknown Error"),

    /**
     * 주소록 전체 삭제 실패
     */
    RESPONSE_CODE_ADDRESS_TOTAL_DELETE_FAIL(9116, "주소록 전체 삭제 실패"),

    /**
     * 주소록 이관 실패(이관 대상 없음)
     */
    RESPONSE_CODE_ADDRESS_TARGET_NOT_FOUND(9219, "주소록 이관 실패(이관 대상 없음)"),

    /**
     * ITS 응답실패
     */
    RESPONSE_CODE_MULTIMEDIA_NO_RESPONSE_ITS(9901, "ITS 응답실패"),

    /**
     * 해상도 지원실패
     */
    RESPONSE_CODE_MULTIMEDIA_NO_SUPPORT_RESOLUTION(9902, "해상도 지원실패"),

    /**
     * 코덱 지원 실패
     */
    RESPONSE_CODE_MULTIMEDIA_SEARCH_CODEC_FAIL(9903, "코덱 지원 실패"),

    /**
     * ITS전송 파리미터값 에러
     */
    RESPONSE_CODE_MULTIMEDIA_ILLEGAL_ARGUMENT(9904, "ITS전송 파리미터값 에러"),

    /**
     * ITS 응답데이터 에러
     */
    RESPONSE_CODE_MULTIMEDIA_RETURN_DATA_ERROR(9905, "ITS 응답데이터 에러"),

    /**
     * 디비 오류
     */
    RESPONSE_CODE_MULTIMEDIA_SEARCHING_DB_ERROR(9906, "디비 오류"),

    /**
     * 메타정보에서 해상도값 취득불가
     */
    RESPONSE_CODE_MULTIMEDIA_NO_OBTAIN_RESOLUTION_FROM_METADATA(9907, "메타정보에서 해상도값 취득불가"),

    /**
     * 해상도 1080P이상 서비스 미제공
     */
    RESPONSE_CODE_MULTIMEDIA_NO_PROVIDE_MORE_THAN_1080P_VIDEO_STREAMING_ERROR(9908, "해상도 1080P이상 서비스 미제공"),

    /**
     * 메타정보에서 파일사이즈 취득불가
     */
    RESPONSE_CODE_MULTIMEDIA_NO_OBTAIN_FILESIZE_FROM_METADATA(9909, "메타정보에서 파일사이즈 취득불가"),

    /**
     * 2GB이상 스트리밍 서비스 불가
     */
    RESPONSE_CODE_MULTIMEDIA_NO_PROVIDE_STREAMING_ERROR_MORE_THAN_2GB(9910, "2GB이상 스트리밍 서비스 불가"),

    /**
     *	이 파일은 재생을 지원하지 않는 코덱 및 해상도 입니다.
     */
    RESPONSE_CODE_MULTIMEDIA_NO_SUPPORT_CODEC_OR_RESOLUTION(9911, "이 파일은 재생을 지원하지 않는 코덱 및 해상도 입니다."),

    /**
     *	메타정보에서 MP4컨테이너정보 취득불가
     */
    RESPONSE_CODE_MULTIMEDIA_NO_OBTAIN_MP4CONTAINER_FROM_METADATA(9912, "메타정보에서 MP4컨테이너정보 취득불가"),

    /**
     *	현재 해상도로 스트리밍 서비스 불가
     */
    RESPONSE_CODE_MULTIMEDIA_NO_SUPPORT_CURRENT_RESOLUTION_SUBTITLE_STREAMING_ERROR(9913, "현재 해상도로 스트리밍 서비스 불가"),

    /**
     *	이 파일은 재생을 지원하지 않는 코덱 및 해상도 입니다.
     */
    RESPONSE_CODE_MULTIMEDIA_NO_SUPPORT_FILE_EXTENSION_FORMAT(9914, "이 파일은 재생을 지원하지 않는 코덱 및 해상도 입니다."),

    /**
     *	동영상정보 추출중
     */
    RESPONSE_CODE_MULTIMEDIA_EXTRACTING_INFORMATION_FROM_VIDEO(9915, "동영상정보 추출중"),

    /**
     * 서버 임시 점검
     */
    RESPONSE_CODE_TECHNICAL_HITCH(9999, "서버 임시 점검");

    /**
     * Mutable and shared by all users of the constant. It is null until getResultHeaderCode has
     * matched this constant at least once, then holds the text from the most recent match.
     */
    private String mDescriptionFromServer;
    /**
     * Fixed per constant. This is the number compared against the server's result code.
     */
    private int mCode;
    /**
     * Fixed per constant. This is the local description shown by toString(), except for code 2201.
     */
    private String mDescription;

    private ResultHeaderCode(int code, String description) {
        this.mCode = code;
        this.mDescription = description;
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * May be null if no lookup has matched this constant yet. Otherwise it holds the text from the
     * latest lookup, which may have come from a different request than the caller's.
     */
    public String getDescriptionFromServer() {
        return mDescriptionFromServer;
    }

    /**
     * The 2201 case has its own message. Every other constant uses the common "description,
     * newline, code:serverText" format below.
     */
    @Override
    public String toString() {
        // Comparing the decimal string with "2201" is the same as mCode == 2201, which here is
        // only RESPONSE_CODE_WRONG_PASSWD. For that code the declared description is not used; a
        // fixed current-password mismatch message takes its place, and the server text still
        // follows after the code.
        if(String.valueOf(mCode).equals("2201")){
            return "현재 비밀번호가 일치하지 않습니다. \n" + String.valueOf(mCode) + ":" + mDescriptionFromServer;

        }
        // The format is the local description, a newline, then "code:serverText". Example: after
        // getResultHeaderCode(999, "timeout") this gives "요청 수행 실패 (기타 오류)\n999:timeout". Before
        // any lookup has set the server text, Java string concatenation prints "null" after the
        // colon.
        return mDescription + "\n" + String.valueOf(mCode) + ":" + mDescriptionFromServer;

    }

    /**
     * Maps a numeric result code to its constant and records the server's message on it as a side
     * effect. It never returns null. A code not declared here yields RESPONSE_CODE_UNDEFINE.
     * descriptionFromServer is stored as given, so a null argument later shows as "null" in
     * toString().
     */
    public static ResultHeaderCode getResultHeaderCode(int code, String descriptionFromServer) {

        // values() returns a new copy of the constant array on every call, so each lookup
        // allocates and then scans linearly through all constants.
        ResultHeaderCode[] resultHeaderCodes = ResultHeaderCode.values();

        // The scan returns the first constant whose code matches, so codes must stay unique. If a
        // duplicate number is added, only the earlier-declared constant can ever be returned.
        for (int i = 0; i < resultHeaderCodes.length; i++) {
            if (code == resultHeaderCodes[i].mCode) {

                // Enum constants are single shared instances, so this write replaces the server
                // text for every holder of this constant. A caller that reads
                // getDescriptionFromServer() or toString() after another lookup of the same code
                // sees the newer text. The last lookup for a given code always wins.
                resultHeaderCodes[i].mDescriptionFromServer = descriptionFromServer;

                // Returns the shared constant itself, not a copy, so the server text just written
                // is visible through it.
                return resultHeaderCodes[i];
            }
        }
        // Unknown codes all fold into RESPONSE_CODE_UNDEFINE, so the server's number is kept by
        // prefixing it to the text. Example: code 1234 with text "x" stores "1234, x", and
        // toString() then yields the -1 description, a newline, and "-1:1234, x". Like the matched
        // case, this overwrites whatever an earlier unknown-code lookup stored.
        ResultHeaderCode.RESPONSE_CODE_UNDEFINE.mDescriptionFromServer = String.valueOf(code) + ", " + descriptionFromServer;

        return ResultHeaderCode.RESPONSE_CODE_UNDEFINE;
    }

    /**
     * Comparing ordinals is the same as this == RESPONSE_CODE_OK, so only code 200 counts as
     * success. Other constants whose text reads as success are not treated as success here. These
     * include CLIENT_CODE_OK (30000), RESPONSE_CODE_ECG_N0_0000 (4401) and the playlist
     * *_SUCCESS_* codes (8442, 8451, 8462, 8464, 8485, 8492). Callers must check those separately.
     */
    public boolean isSuccessCode(){
        return ordinal() == RESPONSE_CODE_OK.ordinal();
    }

    /**
     * Returns true when the SNS auth lookup reports one of five codes: 8301 not authenticated,
     * 8302 not an SNS user, 8304 login-screen key mismatch, 8327 invalid or expired token, or 8303
     * re-authentication needed. Any other code, including 200, returns false. findauth must not be
     * null, since its getResponse() is called unconditionally.
     */
    public static boolean IsNotAuthenticatedUser(ProtocolSNSFindAuthInfo findauth) {
        // The response code is fetched once per comparison. Because the conditions are joined with
        // ||, evaluation stops at the first match.
        return (RESPONSE_CODE_SNS_NOT_AUTH.getCode() == findauth.getResponse().getResponseCode() ||
                RESPONSE_CODE_SNS_NOT_SNS_USER.getCode() == findauth.getResponse().getResponseCode() ||
                RESPONSE_CODE_SNS_REQUEST_KEY_INVALID.getCode()== findauth.getResponse().getResponseCode() ||
                RESPONSE_CODE_SNS_INVALID_TOKEN.getCode() == findauth.getResponse().getResponseCode() ||
                RESPONSE_CODE_SNS_RE_AUTH_NEED.getCode() == findauth.getResponse().getResponseCode());
    }

    /**
     * Only code 2100 (RESPONSE_CODE_ALREADY_JOIN) counts as authenticated here. A 200 response
     * returns false, so this and IsNotAuthenticatedUser can both be false for the same response.
     * findauth must not be null.
     */
    public static boolean IsAuthenticatedUser(ProtocolSNSFindAuthInfo findauth) {
        return RESPONSE_CODE_ALREADY_JOIN.getCode() == findauth.getResponse().getResponseCode();
    }
}
