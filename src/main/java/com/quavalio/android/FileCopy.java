/*
 * Provides four static ways to copy a file to another path, each opening both files itself: a
 * buffered stream loop in 1024-byte chunks, a single heap buffer sized to the whole file,
 * FileChannel.transferTo, and a read-only memory map written to the output channel.
 * FileOutputStream creates the destination or truncates an existing one. Exceptions propagate to
 * the caller.
 */
package com.quavalio.android;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class FileCopy {

	/**
	 * 파일 복사(일반)
	 * 
	 * @param inFileName
	 * @param outFileName
	 * @throws java.io.FileNotFoundException
	 * @throws java.io.IOException
	 */
	public static void copyIO( String inFileName, String outFileName ) 
        throws FileNotFoundException, IOException {

		BufferedInputStream  bufferInStream  = new BufferedInputStream( new FileInputStream( inFileName ) );
		BufferedOutputStream bufferOutStream = new BufferedOutputStream( new FileOutputStream( outFileName ) );
		
		byte[] buffer = new byte[1024];
		int length;
 
		// read returns -1 at end of file and may return fewer than 1024 bytes, so only length
		// bytes are written; a 2500-byte file goes as 1024, 1024 and 452.
		while( (length = bufferInStream.read( buffer, 0, 1024 )) != -1 )
			bufferOutStream.write( buffer, 0, length );
		
		bufferInStream.close();
		// Closing the buffered output flushes its remaining bytes; without it the tail of the copy
		// would be lost.
		bufferOutStream.close();
	}
	
	/**
	 * 파일 복사(NIO 버퍼 사용)
	 * 
	 * @param inFileName
	 * @param outFileName
	 * @throws java.io.FileNotFoundException
	 * @throws java.io.IOException
	 */
	public static void copyNIO( String inFileName, String outFileName ) 
        throws FileNotFoundException, IOException {

		FileChannel in  = new FileInputStream( inFileName ).getChannel();
		FileChannel out = new FileOutputStream( outFileName ).getChannel();

		// Capacity equals the source size, so the whole file is held in memory at once.
		ByteBuffer  buffer	= ByteBuffer.allocate( (int)in.size() );
		
		in.read( buffer );
		// flip sets the limit to the bytes read and the position to 0, so write sends exactly what
		// was read.
		buffer.flip();
		
		out.write( buffer );
		
		in.close();
		out.close(); 		
	}

	/**
	 * 파일 복사(파일 채널 사용)
	 * 
	 * @param inFileName
	 * @param outFileName
	 * @throws java.io.IOException
	 */
	public static void copyTransfer( String inFileName, String outFileName )
        throws FileNotFoundException, IOException {

		FileChannel  in	 = new FileInputStream( inFileName ).getChannel();
		FileChannel  out = new FileOutputStream( outFileName ).getChannel();
		
		// Transfers from offset 0 for the full source size directly between the two channels.
		in.transferTo( 0, in.size(), out );
		
		in.close();
		out.close(); 
	}
	
	/**
	* 파일 복사(메모리 매핑)
	* 
	* @param inFileName
	* @param outFileName
	* @throws java.io.IOException
	*/
	public static void copyMap( String inFileName, String outFileName )
			throws FileNotFoundException, IOException {

		FileChannel  in  = new FileInputStream( inFileName ).getChannel();
		FileChannel  out = new FileOutputStream( outFileName ).getChannel();
		
		// Maps the whole source read-only; write then sends the mapped bytes from position 0 to
		// the end.
		MappedByteBuffer mapBuffer = in.map( FileChannel.MapMode.READ_ONLY, 0, in.size() );
		out.write( mapBuffer );
		
		in.close();
		out.close(); 
	}
}
