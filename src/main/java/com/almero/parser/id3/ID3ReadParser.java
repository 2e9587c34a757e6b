/*
 * Reads the ID3 tags of one audio file for a single requested content type and leaves the outcome
 * in the base parser's result code and data objects. doProcess opens the file, parses the tag
 * header, and records the header facts in the static ID3Global values that the later steps read.
 * For text it also scans for the first MPEG frame. It then walks the v2 frames, and for text
 * requests it also reads the v1 block. For lyrics or picture requests the frame walk stops at the
 * first matching frame that decodes successfully. Text requests collect every title, album,
 * artist, genre and track frame together with its file offset. getWriteType turns the final result
 * code and the ID3Global state into a write strategy, so it must run after doProcess.
 */
package com.almero.parser.id3;

import android.graphics.Bitmap;

import com.almero.parser.id3.data.ID3Data;
import com.almero.parser.id3.data.ID3OldTextDataV1;
import com.almero.parser.id3.data.ID3OldTextDataV2;
import com.almero.parser.id3.detailframe.DetailFrame;
import com.almero.parser.id3.detailframe.lyrics.USLT;
import com.almero.parser.id3.detailframe.picture.APIC;
import com.almero.parser.id3.detailframe.synclyrics.SYLT;
import com.almero.parser.id3.detailframe.text.TEXT;
import com.almero.audiotag.exception.ReadException;
import com.almero.parser.id3.frame.Frame;
import com.almero.parser.id3.header.HeaderParser;
import com.almero.parser.id3.mpeg.MP3MPEGHeader;
import com.almero.parser.id3.utils.GlobalUtil;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.Unsynchronization;
import com.almero.parser.id3.v1.ID3V1Parser;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ID3ReadParser extends ID3BaseParser {
    
    /**
     * Main stream of the current run. It is kept as a field so getReadFullSize can report its read
     * position; doProcess closes it in its finally block.
     */
    private ID3FileStream             mIfs;
    /**
     * Detail frame most recently created by findFrame. setResultData reads its data and
     * getDetailFrameName reads its class, so both depend on the frame just processed.
     */
    private DetailFrame               mDetailFrame;
    /**
     * Text frames found during a text read, keyed by getTypeKey and kept in the order they were
     * found. ID3parser.doWriteProcess hands this map to ID3WriteParser.
     */
    private LinkedHashMap<Integer, ID3OldTextDataV2>   mReadedDataArray;
    

    // ID3Read Parser constructor
    public ID3ReadParser(String filePath, int nContentType) {
        // Only stores the path and type; no file access happens until doProcess.
        super(filePath, nContentType);
    }
    
    
    // Get ID3 Parser result code
    @Override
    public int  getResultCode() {
        return getCode();
    }
    
    
    // Get ID3 Parser result data
    @Override
    public ID3Data  getResultData(String path) {
        ID3Data data = null;
        
        // One ID3Data object holds the v2 text, lyrics and picture results. It is returned only
        // when checkPath accepts the requested path, so results from one file are not handed out
        // for another. The v1 data is not returned here.
        if ( mID3V2Data != null && mID3V2Data.checkPath(path) ) {
            data = mID3V2Data;
        } else {
            LLog.e("Result data is null or path/type is invalid");
        }
        
        return data;
    }

    
    // ID3 parser process
    @Override
    public void doProcess() {
        mIfs = null;
        HeaderParser header;
        
        // A new map for each run, so frames from an earlier file never reach the write step.
        mReadedDataArray = new LinkedHashMap<Integer, ID3OldTextDataV2>();
        
        // Reset before any parsing, because every later step reads and writes ID3Global's static
        // values.
        ID3Global.resetValues();
        
        try {
            mIfs = new ID3FileStream();
            if ( !openFile(mPath, mIfs) ) {
                // Open failure ends the run with -6000 before any header work.
                setCode(-6000);
                return;
            }
            header = new HeaderParser(mIfs.getFileSize());
            if ( !doHeaderParsing(header, mIfs) ) {
                LLog.e("Any tag not available.");
                // For a non-text type, a file without a readable tag has nothing to return, so the
                // run ends with -10. A text read continues with code 0 so the audio search and the
                // remaining steps still run.
                if ( mType != ID3Global.GET_TYPE_TEXT ) {
                    setCode(-10);
                    return;
                } else {
                    setCode(0);
                }
            } else {
                
                if ( header.getV2XAvailable() ) {
                    ID3Global.setV2TagAvailable(true);
                    ID3Global.setMP3Version(header.getMagerVersion());
                    ID3Global.setUnsynchronization(header.getIsUnsynchronization());
                    // Header size is the stream position right after header parsing. findFrame
                    // adds a frame's index in the v2 buffer to this value to get the frame's
                    // offset in the file.
                    ID3Global.setHeaderSize(mIfs.getCurrentReadPosition());
                } else {
                    ID3Global.setV2TagAvailable(false);
                    ID3Global.setMP3Version(-1);
                    ID3Global.setUnsynchronization(false);
                    // Without a v2 tag the version and header size are set to -1, so ID3Global
                    // does not keep values from the previous file.
                    ID3Global.setHeaderSize(-1L);
                }
                
                if ( header.getV1XAvailable() ) {
                    ID3Global.setV1TagAvailable(true);
                } else {
                    ID3Global.setV1TagAvailable(false);
                }

            }
            
            boolean audioNotFound = false;
            // Only text reads search for the audio start. A ReadException is tolerated only when
            // findAudioStartPosition set code -7000; any other failure is rethrown to the outer
            // catch, which sets -1.
            if ( mType == ID3Global.GET_TYPE_TEXT ) {
                try {
                    long audioPos = findAudioStartPosition(header);
                    ID3Global.setAudioStartPos(audioPos);
                    LLog.i("Audio start position: "  + audioPos);
                } catch (ReadException e) {
                    if ( getCode() != -7000 ) {
                        throw e;
                    }
                    LLog.e("Audio start position not found: " + e.getMessage());
                    audioNotFound = true;
                }
            }
            
            
            // v2 is read before v1, so a text read of a file with both tags ends with data version
            // 1, because setDataVersion(1) overwrites the 2.
            if ( header.getV2XAvailable() ) {
                readV2XTag(mIfs, header);
                setDataVersion(2);
            }
            
            if ( header.getV1XAvailable() && mType == ID3Global.GET_TYPE_TEXT ) {
                readV1XTag(mPath);
                setDataVersion(1);
            }
            
            if ( !(header.getV2XAvailable()) && !(header.getV1XAvailable()) ) {
                LLog.e("Any tag not available");
                ID3Global.setV2TagAvailable(false);
                ID3Global.setV1TagAvailable(false);
            }
            
            // Applied last, so a missing audio start replaces whatever code the tag readers left
            // with -1.
            if ( audioNotFound ) {
                setCode(-1);
            }
            
        } catch (Exception e) {
            LLog.e("ID3 Parsing error:");
            e.printStackTrace();
            // Any exception from the steps above ends the run with -1. The finally block closes
            // the stream on this path and on the early returns.
            setCode(-1);
            return;
        } finally {
            if ( mIfs != null ) {
                mIfs.close();
            }
        }
        
    }

    
    /**
     * Scans forward from the end of the v2 tag, or from offset 0 without one, one byte at a time
     * until MP3MPEGHeader.isMPEGFrame accepts the buffer's current position. It returns that file
     * offset.
     */
    private long findAudioStartPosition(HeaderParser header) throws Exception {
        FileInputStream fS = new FileInputStream(new File(mPath));
        FileChannel channel = fS.getChannel();
        long startPos;
        ByteBuffer buffer;
        long audioPos;
        boolean tempFindFlag = false;
        
        try {
            if ( header.getV2XAvailable() ) {
                // Example: a header size of 10 and a tag size of 1000 start the search at offset
                // 1010.
                startPos = ID3Global.getHeaderSize() + header.getTagSize();
            } else {
                startPos = 0;
            }
            // A 5000-byte window is read at a time. When 196 or fewer unscanned bytes remain, the
            // window is reloaded from the current scan offset, so isMPEGFrame always has at least
            // 197 bytes ahead while the file lasts.
            final int FRAME_HEADER_SIZE = 5000;
            final int MIN_REMAIN_SIZE = 196;
            buffer = ByteBuffer.allocateDirect(FRAME_HEADER_SIZE);
            
            channel.position(startPos);
            // The positional read fills the buffer from startPos without relying on the channel's
            // own position.
            channel.read(buffer, startPos);
            audioPos = startPos;
            buffer.flip();
            
            // scan byte by byte until an MPEG frame header is found, refilling the buffer when it runs low
            while ( true ) {
                // Example: starting at 1010 with a full 5000-byte window, 4804 non-matching bytes
                // bring remaining to 196. The window is then reloaded from 5814, the first
                // unscanned byte.
                if ( buffer.remaining() <= MIN_REMAIN_SIZE ) {
                    buffer.clear();
                    channel.position(audioPos);
                    channel.read(buffer, channel.position());
                    buffer.flip();
                    // A reload that yields 196 bytes or fewer means the file ended without a frame
                    // header. Code -7000 marks this case so doProcess treats it as "audio not
                    // found" rather than as a failure.
                    if ( buffer.limit() <= MIN_REMAIN_SIZE ) {
                        setCode(-7000);
                        throw new ReadException("Can not find MP3 Audio");
                    }
                }

                if ( !MP3MPEGHeader.isMPEGFrame(buffer) ) {
                    // No match, so the scan moves one byte forward in the buffer and in the file
                    // offset together. tempFindFlag is never set here, so the loop always
                    // continues.
                    buffer.position(buffer.position() + 1);
                    audioPos += 1;
                    if ( !tempFindFlag ) {
                        continue;
                    }
                }
                break;
            }
            // A frame header is rejected with -7000 if it lies inside the tag area, that is,
            // before header size plus tag size.
            if ( audioPos < header.getTagSize() + ID3Global.getHeaderSize() ) {
                setCode(-7000);
                throw new ReadException("Audio start position[ " + audioPos + " ]is smaller than tag end position [ " + (header.getTagSize() + ID3Global.getHeaderSize()) + " ]");
            }
        } catch (Exception e) {
            // Every failure leaves as ReadException while keeping the code set so far. An I/O
            // error therefore arrives with a code other than -7000, and doProcess rethrows it.
            throw new ReadException(e.getMessage());
        } finally {
            if ( channel != null && channel.isOpen() ) {
                channel.close();
            }
            if ( fS != null ) {
                fS.close();
            }
        }
        
        return audioPos;
    }
    
    
    
    /*
     * read ID3 v2.X tag
     * 
     */
    private void readV2XTag(ID3FileStream ifs, HeaderParser header) {
        // Reads the v2 frame area into memory, validates it, undoes unsynchronization when the
        // header flags it, and passes the bytes to findFrame. Every failure sets -100 or -9000 and
        // returns without throwing.
        LLog.i("readV2XTag");            
        ByteBuffer buffer = null;
        
        try {
            long fileSize = ifs.getFileSize();
            long tagSize = header.getTagSize();
            long extendedHeaderSize = header.getExtendedHeaderSize();
            long footerSize = header.getFooterSize();
            
            // Example: tagSize 1000 and extendedHeaderSize 20 give 980 bytes. In a 5000-byte file
            // read from position 10, this must not exceed 4990.
            long readableFrameSize = tagSize - extendedHeaderSize;
            if ( readableFrameSize < 0 || readableFrameSize > fileSize - ifs.getCurrentReadPosition() ) {
                LLog.e("V2: Readable frame size is out of file range: " + readableFrameSize);
                setCode(-100);
                return;
            }
            byte[] v2FrameData = ifs.readBySize((int) readableFrameSize);
            
            // For version 4, the frame sizes are checked twice: first with the flag false, then
            // with it true. Data that passes only on the second check is marked as an iTunes hack
            // file. Data that fails both checks ends with -9000.
            if ( v2FrameData != null && ID3Global.getMP3Version() == 4 ) {
                boolean checkOk = GlobalUtil.checkiTunesHackFileTotalFrameSizeV24(v2FrameData, readableFrameSize, false);
                if ( !checkOk ) {
                    checkOk = GlobalUtil.checkiTunesHackFileTotalFrameSizeV24(v2FrameData, readableFrameSize, true);
                    if ( checkOk ) {
                        LLog.w("Warining: This file is a iTunes Hack file");
                        ID3Global.setiTunesHackFile(true);
                    } else {
                        LLog.e("Error: Check V2.4 All frame and frame's size.");
                        setCode(-9000);
                        return;
                    }
                }
            }

            
            if ( v2FrameData != null && ID3Global.getUnsynchronization() ) {
                // Unsynchronization removal can shorten the data. The size is reset to the decoded
                // length so the length check below compares against the decoded bytes.
                byte[] temp = Unsynchronization.removeUnsynchronization(v2FrameData);
                v2FrameData = temp;
                readableFrameSize = v2FrameData.length;
            } 
            
            // Without unsynchronization, a short read shows up here as a length mismatch.
            if ( v2FrameData != null && v2FrameData.length != readableFrameSize ) {
                LLog.e("V2: Frame data is not equal readable frame size");
                setCode(-100);
                return;
            } else if ( v2FrameData == null ) {
                LLog.e("V2: Frame data is not valid v2FrameData: "  + v2FrameData);
                setCode(-100);
                return;
            } else {    
                
                buffer = ByteBuffer.wrap(v2FrameData);
                
                LLog.d("fileSize: " + fileSize + " tagSize: " + tagSize + " extendedHeaderSize: " + extendedHeaderSize + " footerSize: " + footerSize);
                
                // Tag and frame sizes are published in ID3Global before the frames are walked.
                ID3Global.setTagSize(tagSize);
                ID3Global.setFrameSize(readableFrameSize);
                
                findFrame(buffer, readableFrameSize, fileSize, tagSize);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            setCode(-100);
            return;
        }
        
    }

    
    /**
     * find ID3v2.x Frame
     * 
     * @param buffer
     * @param readableFrameSize
     * @param fileSize
     * @param tagSize
     * @throws Exception
     */
    private void findFrame(ByteBuffer buffer, long readableFrameSize, long fileSize, long tagSize) throws Exception {
        
        // Walks the frames in the buffer until the buffer runs out, padding is reached, an
        // unrecoverable frame error occurs, or (for lyrics and picture) one matching frame
        // succeeds. Only the error case ends with a nonzero code.
        Frame frame = new Frame(mType);
        
        // Two sentinel values from outside the detail-frame result codes. 777 means the frame did
        // not match and the loop should skip it; 778 means a text frame was already handled.
        int RESULT_CONTINUE_PARSING = 777;
        int RESULT_CONTINUE_FRAME_PARSIN = 778;
        long remainTagSize = -1;
        
        while ( true ) {
            
            remainTagSize = buffer.remaining();
            long nReadedFrameSize = readableFrameSize - remainTagSize;
            // Example: 980 readable bytes with 8 remaining gives 972 read, and 8 ≤ 11 ends the
            // walk with code 0. This also replaces any failure code an earlier frame set.
            if ( remainTagSize <= 11  || readableFrameSize <= nReadedFrameSize ) {
                LLog.e("----------------------------------------");
                LLog.e("File parsing end because reach tag parsing end position");
                LLog.e("File Total Size: " + fileSize);
                LLog.e("File Tag Size: " + tagSize);
                LLog.e("Remain Tag Size: " + remainTagSize);
                LLog.e("Total Readable Frame Size: " + readableFrameSize);
                LLog.e("Total Readed   Frame Size: " + nReadedFrameSize);
                LLog.e("----------------------------------------");
                setCode(0);
                LLog.w("ID3 Parsing End.. Code: 0");
                return;
            }

            int resultCode = RESULT_CONTINUE_PARSING;
            int currentFrameStartPos = buffer.position();
            // Example: header size 10 and a frame at buffer index 0 give file offset 10.
            int currentFilePos = (int) (currentFrameStartPos + ID3Global.getHeaderSize());
            if ( frame != null && frame.parsingNextFrame(buffer) ) {
                
                switch(mType){
                    case ID3Global.GET_TYPE_LYRICS_USYNC:
                        // Lyrics and picture requests create a detail frame only for the one frame
                        // kind they want. Any other frame keeps the 777 sentinel and is skipped.
                        if ( frame.isUSLTFrame() ) {
                            mDetailFrame = new USLT(frame.getResultFrameData());
                            resultCode = mDetailFrame.doDetailFrameProcess(buffer);
                        }
                        break;
                    case ID3Global.GET_TYPE_LYRICS_SYNC:
                        if ( frame.isSYLTFrame() ) {
                            mDetailFrame = new SYLT(frame.getResultFrameData());
                            resultCode = mDetailFrame.doDetailFrameProcess(buffer);
                        }    
                        break;
                    case ID3Global.GET_TYPE_PICTURE:
                        if ( frame.isAPICFrame() ) {
                            mDetailFrame = new APIC(frame.getResultFrameData());
                            resultCode = mDetailFrame.doDetailFrameProcess(buffer);
                        }
                        break;
                    case ID3Global.GET_TYPE_TEXT:
                        // Every text frame is decoded. Only frames whose processing returns 0 are
                        // stored, both in the result data and in the map for the write step.
                        if ( frame.isTEXTFrame() ) {
                            
                            String tmpFrameID = frame.getFrameID();
                            int tmpFrameSize = frame.getFrameLength();
                            
                            mDetailFrame = new TEXT(frame.getResultFrameData());
                            if ( mDetailFrame.doDetailFrameProcess(buffer) == 0 ) {
                                String textV2 = (String)mDetailFrame.getData();
                                addV2TextDataToResult(mPath, tmpFrameID, textV2);
                                ID3OldTextDataV2 data = new ID3OldTextDataV2(tmpFrameID, currentFilePos, tmpFrameSize, textV2);
                                addReadedData(getTypeKey(tmpFrameID), data);
                            }
                            // Text frames continue the loop directly, without previousSkip,
                            // whether or not decoding succeeded.
                            resultCode = RESULT_CONTINUE_FRAME_PARSIN;
                        }
                        break;
                    default :
                        break;
                }
                
                if ( resultCode == RESULT_CONTINUE_FRAME_PARSIN ) { //continue frame parsing
                    continue;
                } else if ( resultCode == RESULT_CONTINUE_PARSING ) { //continue top parsing
                    // A non-matching frame gets previousSkip before the next pass.
                    frame.previousSkip(buffer);
                    continue;
                }
                
                // A failed detail frame records its code and the walk goes on to the next frame. A
                // later success or the end of the buffer sets 0 again.
                if ( resultCode != 0 ) {
                    LLog.w(getDetailFrameName() + " fail.. Code: " + resultCode);
                    setCode(resultCode);
                    frame.previousSkip(buffer);
                    continue;
                }
                
                LLog.i(getDetailFrameName() + " OK", true);
                setCode(0);
                
                // A successful lyrics or picture frame stores its data and falls through to the
                // break, so only the first match is used.
                setResultData(mType);
                
            } else {
                if ( frame.isPadding() ) {
                    // Example: 980 readable bytes with padding starting at index 900 gives a
                    // padding size of 80.
                    ID3Global.setPaddingSize(readableFrameSize - currentFrameStartPos);
                    LLog.w("Warning: Frame reach padding. padding size: " + ID3Global.getPaddingSize());
                    setCode(0);
                } else {
                    // A bad frame flag is logged and the loop tries again from wherever
                    // parsingNextFrame left the buffer.
                    if ( !frame.checkFrameFlagOK() ) {
                        LLog.w("Warning: Frame flag is not ok. Continue parse...");
                        continue;
                    } else {
                        LLog.e("Error: Frame skip or available");
                        // Any other unparsable frame stops the walk with -200.
                        setCode(-200);
                    }
                }
            }
            break;
        }
    }


    
    /*
     * read ID3 v1.X tag
     * 
     */
    private void readV1XTag(String filePath) {
        // Reads the v1 block with a separate stream and copies its fields into mID3V1Data.
        // Failures are only logged; the result code is not changed.
        LLog.i("readV1XTag");

        ID3FileStream ifsV1X = new ID3FileStream();
        ByteBuffer buffer = null;
        try {
            ifsV1X.open(filePath);
            
            final int V1_FRAME_SIZE = 125;
            // Example: in a 5000-byte file, bytes 4875 to 4999 are read. These are the 125 bytes
            // that follow the three-byte identifier of the 128-byte ID3v1 block.
            ifsV1X.skip((int) (ifsV1X.getFileSize() - V1_FRAME_SIZE));
            
            byte[] v1FrameData = ifsV1X.readBySize(V1_FRAME_SIZE);
            
            if ( v1FrameData != null && v1FrameData.length != V1_FRAME_SIZE ) {
                LLog.e("V1: Frame data is not equal readable frame size");
                return;
            } else {
                buffer = ByteBuffer.wrap(v1FrameData);
                
                ID3V1Parser v1Parser = new ID3V1Parser();
                
                // The fields are copied only when ID3V1Parser reports success.
                boolean bResult = v1Parser.doID3V1XProcess(buffer);
                
                if ( bResult ) {
                    addV1TextDataToResult(filePath, v1Parser);
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if ( ifsV1X != null ) {
                ifsV1X.close();
            }
        }
        
    }

    
    /**
     * Set frame data to ID3 result data to get method
     * 
     * @param nType
     */
    private void setResultData(int nType) {
        // Copies the last detail frame's data into the v2 result according to the request type.
        // Text falls to the default case, because text frames are stored one by one through
        // addV2TextDataToResult. Null data leaves the result unchanged.
        Object ret = mDetailFrame.getData();
        if ( ret != null ) {
            switch(nType){
                case ID3Global.GET_TYPE_LYRICS_USYNC:
                    mID3V2Data.setLyrics((String) ret);
                    break;
                case ID3Global.GET_TYPE_LYRICS_SYNC:
                    mID3V2Data.setSYLTData((HashMap<String, String>) ret);
                    break;
                case ID3Global.GET_TYPE_PICTURE:
                    mID3V2Data.setAlbumArt((Bitmap) ret);
                    break;
                default:
                    break;
            }
        }
    }
    
    private void addReadedData(int key, ID3OldTextDataV2 data) {
        if ( mReadedDataArray != null ) {
            // The first frame found for each key is kept and later ones are dropped. Example: TIT2
            // followed by TT2 both map to key 1, so the TT2 entry is discarded. All unrecognized
            // text IDs share key 0, so only the first of them is kept.
            if ( mReadedDataArray.containsKey(key) == false ) {
                mReadedDataArray.put(key, data);
            } else {
                LLog.w("Already save data. Don't save. KEY: " + getTypeString(key));
            }
        }
    }
    

    private int getTypeKey(String frameID) {
        
        // Maps the 3-character and 4-character IDs for title, album, artist, genre and track to
        // keys 1 to 5. Any other ID gives 0.
        int key = 0;
        
        if ( frameID.equals("TT2") || 
                frameID.equals("TIT2") ) {
            key = 1;
        } else if ( frameID.equals("TAL") || 
                frameID.equals("TALB") ) {
            key = 2;
        } else if ( frameID.equals("TP1") || 
                frameID.equals("TPE1") ) {
            key = 3;
        } else if ( frameID.equals("TCO") || 
                frameID.equals("TCON") ) {
            key = 4;
        } else if ( frameID.equals("TRK") || 
                frameID.equals("TRCK") ) {
            key = 5;
        }
        
        return key;
    }
    

    private String getTypeString(int key) {
        // Reverse of getTypeKey, used only in log text. Key 0 and any other unmapped key read as
        // UNKNOWN.
        String type = "UNKNOWN";
        
        switch(key){
            case 1:
                type = "TITLE";
                break;
            case 2:
                type = "ALBUM";
                break;
            case 3:
                type = "ARTIST";
                break;
            case 4:
                type = "GENRE";
                break;
            case 5:
                type = "TRACK";
                break;
            default :
                break;
        }
        
        return type;
    }
    
    
    private void addV2TextDataToResult(String path, String frameID, String data) {
       
        // Uses the same ID pairs as getTypeKey. Other text IDs are logged but not stored in the
        // result.
        if ( frameID.equals("TT2") || 
                frameID.equals("TIT2") ) {
            mID3V2Data.setTitle(data);
        } else if ( frameID.equals("TAL") || 
                frameID.equals("TALB") ) {
            mID3V2Data.setAlbum(data);
        } else if ( frameID.equals("TP1") || 
                frameID.equals("TPE1") ) {
            mID3V2Data.setArtist(data);
        } else if ( frameID.equals("TCO") || 
                frameID.equals("TCON") ) {
            mID3V2Data.setGenre(data);
        } else if ( frameID.equals("TRK") || 
                frameID.equals("TRCK") ) {
            mID3V2Data.setTrack(data);
        }
        LLog.d("V2: save complete member>> " + frameID + " : " + data, true);
    }
    


    private void addV1TextDataToResult(String path, ID3V1Parser v1Parser) {
        // All seven v1 fields are copied unconditionally, including year and comment, which the v2
        // path does not collect.
        mID3V1Data.setTitle(v1Parser.getTitle());
        mID3V1Data.setArtist(v1Parser.getArtist());
        mID3V1Data.setAlbum(v1Parser.getAlbum());
        mID3V1Data.setYear(v1Parser.getYear());
        mID3V1Data.setComment(v1Parser.getComment());
        mID3V1Data.setTrack(v1Parser.getTrack());
        mID3V1Data.setGenre(v1Parser.getGenre());
        
        LLog.d("V1: save complete member", true);
    }

    
    private void setDataVersion(int ver) {
        // The version is stored in the v2 result object even when the text comes from v1.
        mID3V2Data.setDataVersion(ver);
    }
    
    protected String getDetailFrameName() {
        // Name of the last detail frame's class, for logs. It is Unknown before any detail frame
        // has been created.
        String name = "Unknown";
        if ( mDetailFrame != null ) {
            if ( mDetailFrame instanceof TEXT ) {
                name = "TEXT";
            } else if ( mDetailFrame instanceof USLT ) {
                name = "USLT";
            } else if ( mDetailFrame instanceof APIC ) {
                name = "APIC";
            } else if ( mDetailFrame instanceof SYLT ) {
                name = "SYLT";
            }
        }
        return name;
    }
    
    
    public long getReadFullSize() {
        // Current read position of the main stream, or -1 when mIfs was never created.
        long pos = -1;
        if ( mIfs != null ) {
            pos = mIfs.getCurrentReadPosition();
        }
        return pos;
    }
    
    /**
     * Returns the live map, not a copy. It is null until doProcess has run.
     */
    public LinkedHashMap<Integer, ID3OldTextDataV2> getV2ReadedTextData() {
        LinkedHashMap<Integer, ID3OldTextDataV2> data = null;
        if ( mReadedDataArray != null ) {
            data = mReadedDataArray;
        }
        return data;
    }
    

    public ID3OldTextDataV1 getV1ReadedTextData() {
        // Returns the v1 data holder itself, or null when it is unset.
        ID3OldTextDataV1 data = null;
        if ( mID3V1Data != null ) {
            data = mID3V1Data;
        }
        return data;
    }
    
    
    public int getWriteType() {
        // Maps the final read code to a write strategy. OK and find-frame errors allow v2 writing.
        // V2.4 frame-check and header errors fall back to v1. A bad frame flag or any unlisted
        // code gives -1. Because this reads ID3Global, it must run before another parse resets the
        // globals.
        int writeType = -1;
        int readCode = getCode();
        
        switch(readCode){
            case ID3Global.CODE_ERROR_V24_FRAME_CHECK:
                writeType = WRITE_TYPE_V1;
                break;
            case ID3Global.CODE_ERROR_FRAME_FLAG:
                LLog.e("WRITE ERROR >> V2 Frame has a not available flag");
                writeType = -1;
                break;
            case ID3Global.CODE_ERROR_AUDIO_POSITION:
                // When the audio start is unknown, v1 writing is allowed only if the file has no
                // v2 tag.
                if ( ID3Global.getV2TagAvailable() ) {
                    LLog.e("WRITE ERROR >> Not known audio position & Has V2 TAG");
                    writeType = -1;
                } else {
                    writeType = WRITE_TYPE_V1;
                }
                break;
            case ID3Global.CODE_ERROR_FIND_FRAME:
            case ID3Global.CODE_OK:
                writeType = WRITE_TYPE_V2;
                break;
            case ID3Global.CODE_ERROR_READ_FRAME:
                // A frame read error still allows v2 writing when a v2 tag exists, and v1
                // otherwise.
                if ( ID3Global.getV2TagAvailable() ) {
                    writeType = WRITE_TYPE_V2;
                } else {
                    writeType = WRITE_TYPE_V1;
                }
                break;
            case ID3Global.CODE_ERROR_READ_HEADER:
                writeType = WRITE_TYPE_V1;
                break;
            default:
                LLog.e("WRITE ERROR >> Can not Write read code: " + readCode);
                writeType = -1;
                break;
        }
        return writeType;
    }
    
}
