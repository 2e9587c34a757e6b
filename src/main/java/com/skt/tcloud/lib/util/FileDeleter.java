package com.skt.tcloud.lib.util;

import android.util.Log;

import com.skt.tcloud.lib.metadata.Metadata;
import com.skt.tcloud.lib.network.protocol.ProtocolStorageDelete;
import com.skt.tcloud.lib.network.request.ResultHeaderCode;

import java.util.ArrayList;
import java.util.List;

public class FileDeleter {
	/** TAG */
	private static final String LOG_TAG = FileDeleter.class.getSimpleName();
	
	/**
	 * FileDeleter의 singleton instance<br>
	 * 
	 */
	public final static FileDeleter INSTANCE = new FileDeleter();

	/** 삭제 여부 */
	private boolean isDeleting = false;

	/** 예외 삭제된 파일 개수 */
	private int exceptionDeleteCount = 0;

	/**
	 * 삭제될 요청을 담기 위한 리스트
	 * 
	 */
	private ArrayList<ProtocolStorageDelete.DeleteInfo> deleteList = new ArrayList<ProtocolStorageDelete.DeleteInfo>();

	/**
	 * FileDeleter instance
	 * 
	 */
	private FileDeleter() {
	}

	/**
	 * 삭제 진행 여부 return
	 * 
	 * @return 삭제 진행 여부
	 */
	public boolean isDeleting() {
		return isDeleting;
	}

	/**
	 * 예외 삭제된 파일 개수 return
	 * 
	 * @return 예외 삭제된 파일 개수
	 */
	public int getExceptionDeleteCount() {
		return exceptionDeleteCount;
	}

	/**
	 * 삭제 리스트를 받아 실제로 삭제 처리하는 메소드
	 * <ul>
	 * <li>처음 삭제 시작시 예외 파일 삭제 개수를 0으로 초기화</li>
	 * <li>삭제될 파일이 한개씩 추가 되어 99의 배수가 되면 삭제</li>
	 * <li>루프 마지막 삭제될 파일이 남아있으면 삭제</li>
	 * </ul>
	 * 
	 * @param files
	 *            삭제할 파일 리스트
	 * @param memberNo
	 *            멤버번호
	 * @return 성공 수의 합 (실패한 요청마다 -1이 더해짐)
	 */
	public int deleteFilesInBlock(List<ProtocolStorageDelete.DeleteInfo> files, String memberNo) {
		isDeleting = true;
		exceptionDeleteCount = 0;

		int deleteCount = 0;

		ArrayList<Metadata> deletesuccessDatas = new ArrayList<Metadata>(files.size());

		Log.d(LOG_TAG,"FileDeleter deleteFilesInBlock deletesuccessDatas size :"+deletesuccessDatas.size());
		Log.d(LOG_TAG,"FileDeleter deleteFilesInBlock deletesuccessDatas size1 :"+files.size());
		
		for (ProtocolStorageDelete.DeleteInfo SuccessInfo : files) {// 루프 돌면서
			deleteList.add(SuccessInfo);
			if ((deleteList.size() % 99 == 0) && (!deleteList.isEmpty())) {
				// 대상 파일이 99일때 삭제
				deleteCount += deleteFile(memberNo);
			}
		}
		
		if (!deleteList.isEmpty()) {
			// 루프가 끝나도 list에 남아있는 경우 나머지 삭제
			deleteCount += deleteFile(memberNo);
		}

		isDeleting = false;

		return deleteCount;
	}

	/**
	 * 실제 파일 삭제 메소드<br>
	 * ProtocolStorageDelete를 이용 하여 리스트의 파일 삭제 요청<br>
	 * <ul>
	 * <li>삭제 개수를 테스트 하기 위한 로그 출력</li>
	 * <li>삭제 요청</li>
	 * <li>삭제 성공의 경우 success count 증가</li>
	 * <li>삭제 실패의 경우 code 를 비교 하여 파일을 못 찾을 경우 exceptionCount 증가하고,
	 * 그 외의 경우 -1을 리턴하고 종료</li>
	 * <li>삭제 요청을 위해 추가한 리스트 비움</li>
	 * </ul>
	 * 
	 * @param memberNo
	 *            멤버번호
	 * 
	 * @return 삭제 성공 수 (-1 : 실패)
	 */
	private int deleteFile(String memberNo) {
		LogUtil.d(LOG_TAG, "delete count = " + deleteList.size());

		int deleteCount = 0;
		ProtocolStorageDelete delFile = new ProtocolStorageDelete();
		delFile.addDeleteFileinfo(deleteList);
		delFile.setParamMemberNo(memberNo);
		if (delFile.request()) {
			// 삭제 성공
			int SuccessCnt = ((ProtocolStorageDelete.ResponseStorageDelete.InfoStorageDelete) delFile
					.getResponse().getInfoObject()).successCnt;
			deleteCount += SuccessCnt;
		} else {
			// 삭제 실패
			if (delFile
					.responseCodeIs(ResultHeaderCode.RESPONSE_CODE_STORAGE_TARGET_NOT_FOUND)) {
				// 파일을 못 찾는 경우
				exceptionDeleteCount++;
			} else {
				// 그 외의 예외적인 경우
				deleteList.clear();
				return -1;
			}
		}

		// 초기화
		deleteList.clear();
		return deleteCount;
	}
}
