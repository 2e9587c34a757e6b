/*
 * Rewrites the ID3 tag of the file at mPath, using tag data read earlier (passed in as readedData,
 * plus state held in ID3TagGlobal) merged with the user's edits. doProcess loads the bytes from
 * the file start up to the audio start, which is the whole existing v2 tag. writeV2Data then picks
 * one of three paths from the write type and version. It can rebuild the existing v2 tag, prepend
 * a new v2.3 tag, or write a v1 tag at the file end. A rebuilt tag is assembled as follows: new
 * frames, then old frames with edited ones replaced, then leftover old bytes, then padding, and
 * finally the old header with only its size field patched. Results are reported through setCode: 0
 * on success, -6000 when the file is unavailable and -1 when any exception is thrown.
 */
package com.almero.audiotag.id3;

import com.almero.audiotag.AudioFileTagData;
import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.common.util.FileUtil;
import com.almero.audiotag.data.Data;
import com.almero.audiotag.editor.AbsAudioFileTagExecuter;
import com.almero.audiotag.editor.IAudioFileEditorListener;
import com.almero.audiotag.exception.ReadException;
import com.almero.audiotag.exception.WriteException;
import com.almero.audiotag.id3.data.ID3TagTextNewV1;
import com.almero.audiotag.id3.data.ID3TagTextNewV2;
import com.almero.audiotag.id3.data.ID3TagTextOld;
import com.almero.audiotag.id3.util.SyncSafeInteger;
import com.almero.audiotag.id3.util.Unsynchronization;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Executer whose single entry point is doProcess; the private methods share the fields below and
 * must run in the order doProcess and writeV2Data impose.
 */
public class ID3TagWriter extends AbsAudioFileTagExecuter {
    /**
     * Tag content read before this writer runs. The cast in the constructor throws
     * ClassCastException if readedData is of another type.
     */
    private ID3TagTextOld mID3TagTextOld;
    /**
     * Built only in writeV1NewWrite, from the user data and the old tag.
     */
    private ID3TagTextNewV1 mID3TagTextNewV1;
    /**
     * Null until getTagGapSize or writeV2NewWrite builds it; addNewFrameData and changeFrameData
     * read it, so one of those two must run first.
     */
    private ID3TagTextNewV2 mID3TagTextNewV2;
    private AudioFileTagData mUserData;

    /**
     * Matched against the ID3TagGlobal WRITE_TYPE_* constants in writeV2Data; any other value ends
     * in a WriteException.
     */
    private int mWriteType;
    
    public ID3TagWriter(String path, int getType, int writeType, Object readedData, AudioFileTagData userData, IAudioFileEditorListener listener) {
        super(path, getType, listener);
        mID3TagTextOld = (ID3TagTextOld)readedData;
        mUserData = userData;
        mWriteType = writeType;
        // Besides passing getType to the base class, also stores it in the shared ID3TagGlobal
        // state.
        ID3TagGlobal.setGetType(getType);
    }

    @Override
    public void doProcess() {
        prepareProcess();

        ByteBuffer oldBuffer = null;
        ByteBuffer newBuffer = null;

        File file = new File(mPath);

        try {
            if (FileUtil.isFileAvailable(file)) {
                // The version detected by the earlier read; it decides whether an old v2 tag
                // exists to load.
                int version = ID3TagGlobal.getMP3Version();

                long endTagSize = 0;

                // Versions 2, 3 and 4 fall through to one block. For any other version, oldBuffer
                // stays null and endTagSize stays 0, which is harmless because writeV2OverWrite,
                // the only user of oldBuffer, is reached only for versions 2 to 4.
                switch(version) {
                    case 2:
                        ;
                    case 3:
                        ;
                    case 4:
                        {
                            // The audio start offset equals the length of everything before the
                            // audio, so it is used as the size of the old tag to load.
                            endTagSize = ID3TagGlobal.getAudioStartPos();
                            oldBuffer = getOldBuffer(file, endTagSize);
                            // Only the bytes of this buffer are used later. Reading starts from
                            // index 0 so that mark and reset in writeV2OverWrite land on the
                            // header.
                            oldBuffer.rewind();
                        }
                        break;
                }

                writeV2Data(file, oldBuffer, newBuffer, endTagSize, version);

                setCode(0);
                LLog.i("*****************************************************************");
                LLog.i("********************* ID3 Write Complete! ***********************", true);
                LLog.i("*****************************************************************");
            } else {
                setCode(-6000);            
            }
        } catch (Exception is) {
            is.printStackTrace();

            setCode(-1);

            LLog.e("*****************************************************************");
            LLog.e("************************ ID3 Write Fail *************************");
            LLog.e("*****************************************************************");
        } finally {
            endProcess();
        }
    }
    
    private void writeV2Data(File file, ByteBuffer oldBuffer, ByteBuffer newBuffer, long endTagSize, int version) throws Exception {
        printCondition();
        
        // The same audio start that doProcess used as endTagSize. A negative value steers the code
        // away from building a new v2 tag.
        long audioPosition = ID3TagGlobal.getAudioStartPos();
        
        LLog.d("-------------------------------------------------------------");
        LLog.d("ID3 Version: " + version, true);

        switch (mWriteType) {
            case ID3TagGlobal.WRITE_TYPE_V2 : {
                // Only versions 2 to 4 mean an existing v2 tag whose bytes were loaded into
                // oldBuffer, so only this branch rewrites an old v2 tag.
                if(version > 1 && version < 5) {
                    LLog.d("WRITE: Exist V2 Version. Change ID3 V2 TAG", true);
                    writeV2OverWrite(file, oldBuffer, newBuffer, endTagSize, version);
                } else if(ID3TagGlobal.getMP3Version() == -1 && audioPosition >= 0) {
                    LLog.d("WRITE: Not exist V2 Version. Make NEW ID3 V2 TAG", true);                    
                    writeV2NewWrite(file, newBuffer, audioPosition);                            
                } else {
                    LLog.d("WRITE: Write V1 Tag", true);
                    writeV1NewWrite(file);
                }
                break;
            }
            case ID3TagGlobal.WRITE_TYPE_V2_OVERWRITE_V1 : {
                // Builds a new v2 tag whenever an audio start is known, whatever v2 version was
                // detected.
                if(audioPosition >= 0) {
                    LLog.d("WRITE: V2 OVERWRITE V1 VERSION. Make NEW ID3 V2 TAG>> mOldV1Data: " + mID3TagTextOld.getV1TextMap(), true);
                    writeV2NewWrite(file, newBuffer, audioPosition);
                } else {
                    LLog.d("WRITE: Write V1 Tag", true);
                    writeV1NewWrite(file);
                }
                break;
            }
            case ID3TagGlobal.WRITE_TYPE_V1 : {
                LLog.d("WRITE: Write V1 Tag", true);
                writeV1NewWrite(file);
                break;
            }
            default : {
                throw new WriteException("Can not find any write mode");
            }
        }
        
        LLog.d("-------------------------------------------------------------");
        
    }
    
    private void writeV2OverWrite(File file, ByteBuffer oldBuffer, ByteBuffer newBuffer
            , long endTagSize, int version) throws Exception {
        try {
            // Creates mID3TagTextNewV2 as a side effect, which addNewFrameData and changeFrameData
            // need later in this method.
            long tagGapSize = getTagGapSize();
            long headerSize = ID3TagGlobal.getHeaderSize();
            long originPaddingSize = ID3TagGlobal.getPaddingSize();
            
            // ID3WriteHelper picks the mode from the gap and the old padding. For example,
            // endTagSize 1000, header 10, padding 200 and gap 50 gives COVER mode, body 990 and
            // padding 150. With padding 20 instead, it gives NOTCOVER mode, body 1000+50-10-20 =
            // 1020 and padding -1.
            ID3WriteHelper wh = new ID3WriteHelper(endTagSize, tagGapSize, headerSize, originPaddingSize);
            
            int writeMode = wh.getWriteMode();
            int bodySize = wh.getTagBodySize();
            int calculatedPaddingSize = wh.getCalculatedPaddingSize();
            
            LLog.d("writeV2OverWrite() ORIGIN DATA>> endTagSize: " + endTagSize 
                    + " tagGapSize: " + tagGapSize
                    + " headerSize: " + headerSize
                    + " originPaddingSize: " + originPaddingSize);
            LLog.d("writeV2OverWrite() CALCUL DATA>> writeMode: " + writeMode
                    + " bodySize: " + bodySize 
                    + " calculatedPaddingSize: " + calculatedPaddingSize);
            
            // Marks index 0 so that reset further down returns to the old header, which
            // getHeaderData then copies.
            oldBuffer.mark();
            // Skip the header of the old tag
            oldBuffer.position((int)headerSize);
            
            // whole ID3 data
            ByteBuffer bodyBuffer = ByteBuffer.allocate(bodySize);
            // The body is filled in a fixed order: new frames first, then old frames with edited
            // ones swapped in, then old bytes up to the original padding. Any put past bodySize
            // throws BufferOverflowException.
            bodyBuffer.rewind();
            
            // Add new data.
            addNewFrameData(bodyBuffer);
            // Change old data.
            changeFrameData(oldBuffer, bodyBuffer);
            // Add OtherData data.
            addOtherData(oldBuffer, bodyBuffer, endTagSize, originPaddingSize);

            // BODY + PADDING DATA
            if(version != 4 && ID3TagGlobal.getUnsynchronization() 
                    && Unsynchronization.isRequiresUnsynchronization(bodyBuffer.array())) {
                // Tag-wide unsynchronization is applied for v2.2 and v2.3 only; in v2.4 it is
                // marked per frame. Each inserted byte is taken from the padding, so 3 inserted
                // bytes with padding 100 leave padding 97.
                byte[] newBodyByte = Unsynchronization.insertUnsynchronization(
                        Arrays.copyOf(bodyBuffer.array(), bodyBuffer.position()));
                // Counts the bytes that unsynchronization inserted. For example, 500 body bytes
                // that become 503 give a gap of 3.
                int unSyncGap = newBodyByte.length - bodyBuffer.position();
                LLog.w("Unsynchronization gap Size: " + unSyncGap);
                calculatedPaddingSize -= unSyncGap;
                // When the padding goes negative, the body becomes just the unsynchronized bytes
                // and no padding is added.
                bodySize = newBodyByte.length + Math.max(calculatedPaddingSize, 0);
                
                // The old buffer is dropped and replaced by one sized for the new body plus
                // whatever padding remains.
                bodyBuffer.clear();
                
                // Save current padding size.
                if(calculatedPaddingSize > 0) 
                    bodyBuffer = ByteBuffer.allocate(newBodyByte.length + calculatedPaddingSize);
                else
                    bodyBuffer = ByteBuffer.allocate(newBodyByte.length);
                
                bodyBuffer.rewind();
                // After this put, the position sits at the end of the body bytes, so the padding
                // added next follows them.
                bodyBuffer.put(newBodyByte);
                
                LLog.w("Unsynchronization change values >> bodySize: " + bodySize
                        + " paddingSize: " + calculatedPaddingSize);    
            }
            
            // V24 mode gets a calculated padding of -1, so it reuses the original padding size. In
            // every mode, the buffer must end exactly full or addPaddingAndCheckBuffer throws.
            if(writeMode == ID3WriteHelper.WRITE_MODE_TYPE_1_V24) {
                // Add old padding size.
                addPaddingAndCheckBuffer(bodyBuffer, originPaddingSize);
            } else {
                // Add calculate padding size.
                addPaddingAndCheckBuffer(bodyBuffer, calculatedPaddingSize);
            }
            
            // Copy reader old buffer header data to the new buffer.
            oldBuffer.reset();
            
            // HEADER DATA
            ByteBuffer headerBuffer;
            
            switch(writeMode) {
    	        default:
    	        	// With padding left over, the tag keeps its old size (gap 0). Otherwise the
    	        	// growth is added, e.g. bodySize 1020 - (1000 - 10) = 30 for the NOTCOVER
    	        	// example.
    	        	if(calculatedPaddingSize >= 0) 
    	        		headerBuffer = getHeaderData(oldBuffer, 0, headerSize);
    	        	else
    	        		headerBuffer = getHeaderData(oldBuffer, bodySize - (endTagSize - headerSize), headerSize);
    	        	break;
                case ID3WriteHelper.WRITE_MODE_TYPE_1_V24: 
                	// In V24 mode the gap is zero or negative, so the stored size shrinks by the
                	// gap or stays the same.
                	headerBuffer = getHeaderData(oldBuffer, tagGapSize, headerSize);
                	break; 
            }

            // concat header data and tag data
            ByteBuffer fullBuffer = ByteBuffer.wrap(new byte[(int)(bodySize + headerSize)]);
            fullBuffer.rewind();
            headerBuffer.rewind();
            bodyBuffer.rewind();
                
            // To complete an ID3 tag structure///////////////// ID3 HEADER
            fullBuffer.put(headerBuffer);
            // ID3 DATA
            fullBuffer.put(bodyBuffer);
            
            // WRITE PROCESS
            switch(writeMode) {
                case ID3WriteHelper.WRITE_MODE_TYPE_1_V2X:
                    ;
                case ID3WriteHelper.WRITE_MODE_TYPE_2_COVER:
                    // In these modes the new tag is as long as the old one (bodySize + headerSize
                    // = endTagSize when no unsynchronization grew it), so it is written over the
                    // old bytes in place and the audio is not moved.
                    LLog.d("Write Mode: ["+ writeMode +"][BYTE OVERWRITE]", true);
                    writeOnFile(fullBuffer);
                    break;
                case ID3WriteHelper.WRITE_MODE_TYPE_1_V24:
                    ;
                case ID3WriteHelper.WRITE_MODE_TYPE_2_NOTCOVER:
                    LLog.d("Write Mode: ["+ writeMode +"][FILE OVERWRITE]", true);
                    // These modes change the tag length, so the tag and the audio start offset are
                    // passed to FileUtil.writeOnTempFile instead of an in-place write.
                    FileUtil.writeOnTempFile(file, fullBuffer, ID3TagGlobal.getAudioStartPos());
                    break;
            }
        } catch(Exception e) {
            throw e;
        }
    }
    
    private void writeV2NewWrite(File file, ByteBuffer newBuffer, long audioPosition) throws Exception {
        // Builds the new v2 content from the user data and the old tag; its getTotalSize gives the
        // frame bytes to reserve.
        mID3TagTextNewV2 = new ID3TagTextNewV2(mUserData, mID3TagTextOld);
        long newFrameSize = mID3TagTextNewV2.getTotalSize();
        LLog.d("writeV2NewWrite() newFrameSize: " + newFrameSize);
        
        // To complete an ID3 tag structure (10 byte header + frames)
        ByteBuffer buffer = ByteBuffer.allocate((int)(10L + newFrameSize));
        buffer.rewind();
        
        // Tag Header 생성
        // ID3 H 데이터 생성 (10 바이트)
        makeHeaderData(buffer, newFrameSize);
        // Tag data(Body) 생성.
        addNewFrameData(buffer);
                
        FileUtil.writeOnTempFile(file, buffer, audioPosition);        
    }    
    
    private void writeV1NewWrite(File file) throws Exception {
        // The v1 tag is built from the old data, so a null old tag is rejected before the file is
        // opened.
        if(mID3TagTextOld == null)
            throw new WriteException("Old V1 tag data is null");
        
        if (FileUtil.isFileAvailable(file)) {
            FileChannel fcOut = null;
            FileLock fileLock = null;
            
            try {
                // The "rws" mode makes each write reach the device with its metadata. If the file
                // is not available, this method writes nothing and returns normally.
                fcOut = new RandomAccessFile(file, "rws").getChannel();
                fileLock = getFileLockForWriting(fcOut, file.getPath());
                
                /////////////  V1 Tag 생성
                mID3TagTextNewV1 = new ID3TagTextNewV1(mUserData, mID3TagTextOld);
                ByteBuffer bb = ByteBuffer.wrap(mID3TagTextNewV1.getV1FullTagByte());
                bb.rewind();
                
                // Write V1 Tag of data
                // 기존에 있었던 TAG는 Over Write로 해서 덮어 씌운다.
                if(ID3TagGlobal.getV1TagAvailable()) {
                    LLog.d("WRITE: V1 tag mode: [CHANGE OVERWRITE]");
                    fcOut.position(file.length() - 128l);
                } else {
                    LLog.d("WRITE: V1 tag mode: [INSERT END OF FILE]");
                    fcOut.position(file.length());
                }
                // Write to file
                fcOut.write(bb);
            } catch (Exception e) {
                throw e;
            } finally {                
                // The lock is released before the channel is closed, on both success and failure.
                if (fcOut != null) {
                    if (fileLock != null) 
                        fileLock.release();
                    if (fcOut.isOpen())
                        fcOut.close();
                }                
            }
        }
    }
    
    private void addPaddingAndCheckBuffer(ByteBuffer bodyBuffer, long makePaddingSize) throws Exception {
        // Add ID3 V2 padding
        int byteBufferSize = bodyBuffer.array().length;
        LLog.i("addPadding bodyBuffer.array().length: " + byteBufferSize);
        LLog.i("addPadding bodyBuffer.position() START: " + bodyBuffer.position());
        LLog.i("addPadding bodyBuffer possible add: " + (byteBufferSize - bodyBuffer.position()));
        LLog.i("addPadding makePaddingSize: " + makePaddingSize);

        // Add padding.
        if(makePaddingSize > 0)
            bodyBuffer.put(new byte[(int)makePaddingSize]);
        
        // Check position.
        LLog.i("addPadding bodyBuffer.position() END: " + bodyBuffer.position());
        
        // Check body buffer
        if(bodyBuffer.array().length != bodyBuffer.position())
            throw new WriteException("addPadding() bodyBuffer no reach the end position");
        
        
    }

    private ByteBuffer getHeaderData (ByteBuffer oldBuffer, long gapSize, long headerSize) throws Exception {
        byte[] oldHeaderByte = new byte[(int)headerSize]; // 기존 헤더
        // Reads from the current position, which the caller has reset to 0, so these are the first
        // headerSize bytes of the file.
        oldBuffer.get(oldHeaderByte);
        ByteOperation.printHEX("putHeaderData OLD:", oldHeaderByte);
        
        // The stored tag size is adjusted by gapSize. For example, a stored size of 990 with gap
        // 30 becomes 1020.
        long newHeaderSize = ID3TagGlobal.getTagDataSize() + gapSize;
        
        /////////////// 새로운 헤더 만들기.
        // To make the new header size
        byte[] newHeaderByte = SyncSafeInteger.convertFromIntegerToByte((int)newHeaderSize);

        /////////// 기존 헤더의 6~9 인덱스가 태그 사이즈. 그 부분을 변경한다.
        for(int i=0; i<4; i++) {
        	oldHeaderByte[i+6] = newHeaderByte[i];
        }// end for
        ByteOperation.printHEX("putHeaderData NEW:", oldHeaderByte);
        
        LLog.d("getHeaderData() OLD/NEW: "+ ID3TagGlobal.getTagDataSize()
                +"/" + newHeaderSize);
        
        // 기존의 헤더와 사이즈만 바뀐 데이터.
        return ByteBuffer.wrap(oldHeaderByte);
    }
    
    /**
     * 테그 헤더 + 테그 전체 사이즈
     * @param newBuffer
     * @param newFrameSize
     * @throws Exception
     */
    private void makeHeaderData(ByteBuffer newBuffer, long newFrameSize) throws Exception {
        // Left as zeros: the revision byte and the flags byte.
        byte[] flagByte = new byte[2];
        /** id3의 테그 사이즈
         * 테그 헤더 (10바이트) 이후의 데이터를 모두 포함한 사이즈
         */
        byte[] tagSizeByte = SyncSafeInteger.convertFromIntegerToByte((int)newFrameSize);
        // Make id3 tag ("ID3", version 3)
        newBuffer.put(new byte[]{73, 68, 51, 3});
        // "ID3", the version byte, these two zero bytes and the 4 size bytes make the 10-byte
        // header.
        newBuffer.put(flagByte);
        newBuffer.put(tagSizeByte);
    }

    /**
     * 새로들어온 데이터를 추가 해준다.
     * 편집 리스트에 체크되어 있는 테그마다 체크 한다.
     */
    private void addNewFrameData(ByteBuffer newBuffer) throws Exception {
        // Walks the map in insertion order and writes only items marked both for writing and as
        // new, each as a complete frame from getTextByte.
        LinkedHashMap<Integer, Data> newV2DetailedItemMap
                = mID3TagTextNewV2.getV2TextMap().getTextMap();
        
        for(Iterator<Data> i = newV2DetailedItemMap.values().iterator(); i.hasNext();) {
            Data item = i.next();
            if(item.isWrite() && item.isNew()) {
            	LLog.d("addNewFrameData >> " +Data.getTypeString(item.getType()),true);
                newBuffer.put(item.getTextByte());
            }
        }
    }
    
    private void changeFrameData(ByteBuffer oldBuffer, ByteBuffer bodyBuffer) throws Exception {
        // The frame header size for the detected version, added to getFrameSize to get a frame's
        // full length in oldBuffer.
        int extraPos = getExtraPosition();
        
        LinkedHashMap<Integer, Data> newV2DetailedItemMap
                = mID3TagTextNewV2.getV2TextMap().getTextMap();
        LinkedHashMap<Integer, Data> oldV2DetailedItemMap
                = mID3TagTextOld.getV2TextMap().getTextMap();
        
        // Old frames are visited in map order and each getPos is an absolute index into oldBuffer,
        // which starts at file offset 0. A frame placed before the current position gives a
        // negative read size, and the array allocation below throws.
        for(Iterator<Data> i = oldV2DetailedItemMap.values().iterator(); i.hasNext();) {
            Data old = i.next();
            
            int oldBufferPos = oldBuffer.position();
            int mustReadposition = old.getPos(); // 해당 frame의 old buffer 내 위치
            // Counts the bytes lying between the last copied point and the start of this frame.
            int oldBufferReadSize = mustReadposition - oldBufferPos; // 읽어야 할 사이즈는 frame 위치에서 현재 position을 뺀값
            
            boolean isWrite = false;
            byte[] writeByte = null;

            LLog.i("-----------------------------------------------------");
            
            LLog.i("START newBuf position: " + bodyBuffer.position()
                    + " oldBuf position: " + oldBuffer.position());
            
            LLog.i("oldBuffer will readSize: " + oldBufferReadSize);            
            
            // New and old entries are matched by frame type, so each type stands for one frame.
            Data item = newV2DetailedItemMap.get(old.getType());
            if(item.isWrite() == false) // 변경 할 데이터가 없다면 기존 frame까지 그대로 복사
                oldBufferReadSize = oldBufferReadSize + old.getFrameSize() + extraPos;
            else {
                writeByte = item.getTextByte(); // 변경해야할 데이터가 있다면 write 바이트 데이터를 가져온다.
                isWrite = true;
            }
            
            LLog.i("oldBuffer calculated readSize: " + oldBufferReadSize);
            
            // Read
            byte[] gapByte = new byte[oldBufferReadSize];
            
            // If oldBuffer holds fewer bytes than gapByte, get throws BufferUnderflowException.
            oldBuffer.get(gapByte); // 현재 위치부터 계산된 사이즈만큼 읽어온다. 버퍼에 부족하면 예외 발생
            bodyBuffer.put(gapByte);
            
            // Write
            // 바꿔야 할 데이터가 있다면 즉 isWrite가 true 인 경우에 해당 데이터를 output에 넣는다.
            if(isWrite && writeByte != null) {
                LLog.w("OVER WRITE: [" + Data.getTypeString(old.getType())
                        + "] write size: " + writeByte.length);
                // getTextByte()는 frame 헤더를 포함한 데이터를 만든다.
                bodyBuffer.put(writeByte); 

                // 기존 frame을 건너뛰도록 position을 다음 frame으로 설정
                int nextOldBufferPos = old.getPos() + (old.getFrameSize() + extraPos);
                // Skips the old frame, header included, so its bytes are not copied after the new
                // version. In the example above, the position moves to 40 either way.
                oldBuffer.position(nextOldBufferPos); 
            } else {
                LLog.w("NOT WRITE: [" + Data.getTypeString(old.getType()) + "]");
            }
            LLog.i("END newBuf position: " + bodyBuffer.position()
                    + " oldBuf position: " + oldBuffer.position());
        }
    }
    
    private void writeOnFile(ByteBuffer newBuffer) throws Exception {
        if(newBuffer == null)
            throw new WriteException("writeOnFile() newBuffer is not available");
        
        FileChannel fcOut = null;
        FileLock fileLock = null;

        File file = new File(mPath);
        
        try {
            if (file != null && file.exists()) {
                if (file.canRead() &&file.canWrite()) {
                    // A freshly opened channel starts at position 0, so the write replaces the
                    // first bytes of the file with the full tag and leaves the rest unchanged.
                    fcOut = new RandomAccessFile(file, "rws").getChannel();
                    fileLock = getFileLockForWriting(fcOut, file.getPath());
                    // The buffer's position is at its end after the puts; rewinding lets the whole
                    // tag be written.
                    newBuffer.rewind();
                    
                    fcOut.write(newBuffer);
                } else
                    throw new WriteException("writeOnFile() File can't access >> Read or Write. path: " + mPath);
            } else
                throw new WriteException("writeOnFile() File isn't exist. path: " + mPath);
        } catch (Exception e) {
            throw e;
        } finally {
            if (fcOut != null) {
                if (fileLock != null) 
                    fileLock.release();
                if (fcOut.isOpen())
                    fcOut.close();
            }
        }        
    }
    
    private void addOtherData(ByteBuffer oldBuffer, ByteBuffer bodyBuffer, long endTagSize, long oroginalPadding) throws Exception {
        long newBufferPossibleAdd = bodyBuffer.array().length - bodyBuffer.position();
        // remain other data size
        long otherDataRemain = endTagSize - (oldBuffer.position() + oroginalPadding);
        LLog.i("addOtherData() original padding       : " + oroginalPadding);
        LLog.i("addOtherData() end tag size\t          : " + endTagSize);
        LLog.i("addOtherData() otherData remain       : " + otherDataRemain);
        LLog.i("addOtherData() newBuffer possible add : " + newBufferPossibleAdd);
        // A negative count means the padding size and the frame positions overlap, so the write
        // stops here.
        if(otherDataRemain < 0)
            throw new WriteException("'oldBuffer remain size' is under 0");
        
        byte[] otherData = new byte[(int)otherDataRemain];
        oldBuffer.get(otherData);
        bodyBuffer.put(otherData);
    }
    
    private long getTagGapSize() throws Exception {
        // Creating the new tag content here is what sets mID3TagTextNewV2 for the later frame
        // steps.
        mID3TagTextNewV2 = new ID3TagTextNewV2(mUserData, mID3TagTextOld);
        return mID3TagTextNewV2.getCalculateGapSize();
    }

    private ByteBuffer getOldBuffer(File file, long endTagSize) throws Exception {
        FileInputStream fis = new FileInputStream(file);

        // Holds the file's first endTagSize bytes: the v2 header, frames, other data and padding.
        byte[] oldByte = new byte[(int)endTagSize];
        fis.read(oldByte);
        ByteBuffer fileBuffer = ByteBuffer.wrap(oldByte);
        
        if(fis != null)
            fis.close();
        
        return fileBuffer;
    }
    
    private void printCondition() {
        LLog.d("Condition >> Version V2: " + ID3TagGlobal.getMP3Version());
        LLog.d("Condition >> Version V1: " + ID3TagGlobal.getMP3V1Version());
        LLog.d("Condition >> V2 Tag data Size: " + ID3TagGlobal.getTagDataSize());
        LLog.d("Condition >> V2 Frame Size: " + ID3TagGlobal.getFrameSize());
        LLog.d("Condition >> V2 Header size: " + ID3TagGlobal.getHeaderSize());
        LLog.d("Condition >> Audio start position: " + ID3TagGlobal.getAudioStartPos());
        LLog.d("Condition >> UnSynchronization: " + ID3TagGlobal.getUnsynchronization());
        LLog.d("Condition >> Padding size: " + ID3TagGlobal.getPaddingSize());
        
        // Logs the old frames and the user data; the values it reads are not changed here.
        LinkedHashMap<Integer, Data> oldV2TextMap
                = mID3TagTextOld.getV2TextMap().getTextMap();

        Iterator<Data> i = oldV2TextMap.values().iterator();
        while(i.hasNext()) {
            Data data = i.next();
            LLog.d("Condition >> V2 OLD DATA: " + Data.getTypeString(data.getType()) + ": " + data.getText() + " size: " + data.getFrameSize());            
        }
        
        LinkedHashMap<Integer, Data> userTextMap = mUserData.getTextMap();
        
        i = userTextMap.values().iterator();
        
        while(i.hasNext()) {
            Data data = i.next();
            LLog.d("Condition >> User DATA: " + Data.getTypeString(data.getType()) + ": " + data.getText() );
        }
    }
    
    // Size of the frame header: 6 bytes for ID3v2.2, 10 bytes otherwise
    private int getExtraPosition() {
        int i = 10;
        // Only version 2 uses 6-byte frame headers; 3, 4 and any other value keep 10.
        switch(ID3TagGlobal.getMP3Version()) {
        case 2:
            i = 6;
            break;
        case 3:
        default:
            break;
        }
        
        return i;
    }    
    
    private FileLock getFileLockForWriting(FileChannel fileChannel, String filePath) throws Exception {
        FileLock lock = null;
        try {
            // tryLock returns null when an overlapping lock is held by another program, which
            // leads to the ReadException below.
            lock = fileChannel.tryLock();
            if (lock != null) {
                return lock;
            }
        } catch (IOException e) {
            // On an IOException, a null lock is returned and the caller writes without a lock; the
            // caller's finally blocks skip release when the lock is null.
            return lock;
        }
        throw new ReadException("Cannot make changes to file because it is being used by another application");
    }
}
