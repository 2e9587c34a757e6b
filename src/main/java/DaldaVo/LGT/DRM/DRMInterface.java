/*
 * Exposes a native DRM library's functions through public LGU_ methods. The library is loaded once
 * in the static initializer, and the outcome is stored in loadlib. LGU_DRMInit is the only method
 * that checks loadlib and touches the file system. It looks at the DRM folder under external
 * storage and, if CheckDBfolder reports ERROR_DB for its DB subfolder, removes the whole folder
 * with DeleteDirectory before calling native init. Every other public method passes its arguments
 * straight to one native method and returns that method's result unchanged.
 */
package DaldaVo.LGT.DRM;

import android.os.Environment;

import com.almero.app.music.utils.Log;
import com.almero.app.music.utils.MLog;

import java.io.File;

public class DRMInterface {
	/**
	 * The two results of CheckDBfolder: 0 when no zero-length entry was found, 1 when one was.
	 */
	public static final int NORAL_DB			= 0;
	public static final int ERROR_DB			= 1; 
	public static final String TAG 				= "DRMInterface";
    /**
     * Only LGU_DRMInit reads this flag, so the other methods call native code whether or not the
     * library loaded.
     */
    private static boolean loadlib = false;

    static {
        // The UnsatisfiedLinkError is caught, so the class still loads without the library, and
        // LGU_DRMInit then returns -1.
        try {
            System.loadLibrary("drminterface");
            loadlib = true;
        } catch (UnsatisfiedLinkError ude) {
            loadlib = false;
        }
    }
    
    /**
     * Returns -1 if the library did not load, and otherwise whatever LDRMInitDRMLib returns.
     */
    public int LGU_DRMInit() {
    	int ret = -1;
    	// Both paths sit under the external storage root: mPath is <root>/music/DRM and mDB is its
    	// DB subfolder.
    	String mPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/music/DRM";
		String mDB       = Environment.getExternalStorageDirectory().getAbsolutePath()+"/music/DRM/DB";
		File f = new File(mPath);
		File fDB = new File(mDB);
		
	    Log.w(TAG, "LGU_DRMInit()");
	    if(loadlib == true) {			
			Log.w(TAG, "f.isDirectory() =" + f.isDirectory());
			// A zero-length file in the DB folder means the DRM storage is broken, so it is wiped
			if(f.isDirectory() == true && CheckDBfolder(fDB) == ERROR_DB)
			{
				Log.w(TAG, "DeleteDirectory");
				DeleteDirectory(f);
			}
			else {
				Log.w(TAG, "DeleteDirectory else ");
			}
			// Native init runs whether or not the folder was deleted.
			ret    = LDRMInitDRMLib();	
	    }
	    return ret;
    }
    
    public void LGU_DRMDestroy() {
    	LDRMDestroyDRMLib();
    }
    
    /**
     * Calls the same native method as LGU_CleanupROStorage.
     */
    public int LGU_DRMCleanStroage() {
    	return LDRMCleanupROStorage();
    }
    
    public int LGU_GetContentID(String sDCFPath, StringBuffer outMsg) {
    	return LDRMGetContentID(sDCFPath, outMsg);
    }
    
    public int LGU_GetDeviceInfo(StringBuffer contentURI, String sOption) {
        return LDRMGetDeviceInfo(contentURI, sOption);
    }
    
    public int LGU_DeleteROByFile(String sFilePath, short versionID) {
    	return LDRMDeleteROByFile(sFilePath, versionID);
    }
    
    public int LGU_HandleROAP(String sROAP) {
		return LDRMHandleROAP(sROAP);
    }
	
	public int LGU_CleanupROStorage() {
		return LDRMCleanupROStorage();
	}
	
	public int LGU_RepairCertificateFile() {
		return LDRMRepairCertificateFile();
	}
	
	public int LGU_GetExpireDate(String sDCFPath, StringBuffer msg) {
		return LDRMGetExpireDate(sDCFPath, msg); 
	}
	
	public int LGU_GetTextualHeaderAll(String sDCFPath, StringBuffer msg) {
		return LDRMGetTextualHeaderAll(sDCFPath, msg);
	}
	

	
	 /**
	  * Scans only the immediate children and returns ERROR_DB at the first entry whose length() is
	  * 0. Example: children of 512 and 0 bytes return ERROR_DB at the second entry. It returns
	  * NORAL_DB when the folder is missing, when listFiles gives null, or when no entry has zero
	  * length.
	  */
	 public int CheckDBfolder(File filepath) {
			long result ;
			int Error_DB = NORAL_DB;
			if (filepath.exists()) {
				File[] files = filepath.listFiles();
				if(files == null)
				{
					Log.w(TAG, "SizeFolder NORAL_DRM ");
					return 	Error_DB ;
				}
				Log.w(TAG, "SizeFolder files.length =" + files.length);
				for (int i = 0; i < files.length; i++) {
					result = files[i].length();
					Log.w(TAG, "SizeFolder result =" + result);
					if(result == 0){
						Error_DB = ERROR_DB ;
						Log.w(TAG, "SizeFolder ERROR_DRM ");
						return 	Error_DB;
					}
				}
			}
		Log.w(TAG, "SizeFolder NORAL_DRM ");
		return 	Error_DB;
		}
			
		/**
		 * Deletes depth-first. Subdirectories are handled by recursion, files are deleted in
		 * place, and filepath itself is deleted last. A failed delete is only logged and the loop
		 * goes on. When listFiles returns null, nothing is deleted, not even filepath.
		 */
		public void DeleteDirectory(File filepath)
		{
			if(filepath.exists()) {
				File[] files = filepath.listFiles();
				
				if(files != null) {
					Log.w(TAG, "DeleteDirectory files.length=" + files.length);
					for (int i = 0; i < files.length; i++) {
						if(files[i].isDirectory() == true) {
							DeleteDirectory(files[i]);
						} else {
							String filename = files[i].getName();
							MLog.i("DeleteDirectory | item delete | success [" + filename + "]");
							if(!files[i].delete())
								MLog.e("DeleteDirectory | item delete | <"+filepath.getPath()+"> Fail");
						}
					}
					// The directory has to be emptied first because File.delete fails on a
					// non-empty directory.
					if( !filepath.delete() )
						MLog.e("DeleteDirectory | item delete | <"+filepath.getPath()+"> Fail");
				}
			} 
		}
        
    /**
     * Each native method is bound through JNI to the drminterface library and is reached only
     * through its LGU_ wrapper.
     */
    private native int LDRMInitDRMLib();
    private native void LDRMDestroyDRMLib();	
    private native int LDRMGetContentID(String sDCFPath, StringBuffer outMsg);
    private native int LDRMGetDeviceInfo(StringBuffer contentURI, String sOption);
    private native int LDRMDeleteROByFile(String sFilePath, short versionID);
    private native int LDRMHandleROAP(String sROAP);
	private native int LDRMCleanupROStorage();
	private native int LDRMRepairCertificateFile();
	private native int LDRMGetExpireDate(String sDCFPath, StringBuffer msg); 
	private native int LDRMGetTextualHeaderAll(String sDCFPath, StringBuffer msg);
}
