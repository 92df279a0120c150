package hello;

import java.io.EOFException;
import java.io.InputStream;

/**
 * Parses a map stream. It reads four header values, then one tile id per cell, then the packed
 * flip flags. On any exception, including a stream that ends too soon, it prints the trace and
 * throws.
 */
class MapInfo {
	
	private int tileWidth;
	private int tileHeight;
	
	private int cellXCount;
	private int cellYCount;
	
	private int [] tileids;
	byte [] flipFlagId ;

	
	public MapInfo(InputStream mapIo){
		try{
			
			tileWidth=readWord(mapIo);
			
			tileHeight=readWord(mapIo);
			
			cellXCount=readWord(mapIo);
			
			cellYCount=readWord(mapIo);
			
			tileids=new int [  cellXCount*cellYCount ];
			
			flipFlagId=new byte[  cellXCount*cellYCount ];
			for ( int i=0; i < tileids.length; i++) {
				
				tileids[i]=readWord(mapIo);
				

			}
			
			// each byte holds four 2-bit flip flags
			for(int i=0;i<flipFlagId.length;i+=4){
				// Limits the last copy so the array is not overrun. For example, 10 cells read 3
				// bytes, and the last copy takes only 2.
				int rem=flipFlagId.length-i;
				System.arraycopy(get2BitsValue((byte)readByte(mapIo)),0,flipFlagId,i,rem>4?4:rem);
			
			}
		}
		catch(Exception exp){	
			exp.printStackTrace();
			throw new RuntimeException(exp.toString());
		}
	}
	
	int readWord(InputStream mapIo)throws Exception{
		
		// Two bytes, little-endian. For example, 0x10 then 0x02 gives 0x0210 = 528.
		return readByte(mapIo) + (readByte(mapIo)<< 8);
	}
	
	int readByte(InputStream mapIo)throws Exception{
		
		// read() answers -1 at the end of the stream, before the map is complete.
		int b=mapIo.read();
		if(b<0)
			throw new EOFException();
		return b;
	}
	
	byte [] get2BitsValue(byte no){
	
		byte [] tmp=new byte[4];
		
		for(int i=0;i<tmp.length;i++){
			
			// The lowest bit pair comes first. For example, 0xE4 gives {0,1,2,3}.
			tmp[i]=(byte)((no>>(i*2))&3);
					
		}
		
		return tmp;
		
	}

	/**
	 * @return the cellXCount
	 */
	public int getCellXCount() {
		return cellXCount;
	}

	/**
	 * @return the cellYCount
	 */
	public int getCellYCount() {
		return cellYCount;
	}

	/**
	 * @return the flipFlagId
	 */
	public byte[] getFlipFlagId() {
		return flipFlagId;
	}

	/**
	 * @return the tileHeight
	 */
	public int getTileHeight() {
		return tileHeight;
	}

	/**
	 * @return the tileWidth
	 */
	public int getTileWidth() {
		return tileWidth;
	}

	/**
	 * @return the tileids
	 */
	public int[] getTileids() {
		return tileids;
	}

}
