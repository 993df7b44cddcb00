/*
 * Keeps per-segment transfer states both in memory and in a memory-mapped file, two bytes per
 * char. generateFile must run first: it closes any earlier mapping, sizes the file, maps it
 * read-write and writes every char. doStateUpdate then writes one char at its offset and updates
 * the cached array. readStats returns that cached array, while readStatsFromFile decodes the chars
 * back through the channel. The file, channel and mapping are static, so every caller shares the
 * one open state file.
 */
package com.meltano.mq.transfer.send;

import com.meltano.mq.transfer.CleanSupport;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class StatesPersistence {
	private static RandomAccessFile state_raf;
	private static FileChannel state_fc;
	private static MappedByteBuffer statesBuffer;
	private static StatesPersistence persistence = null;
	/**
	 * Holds the very array passed to generateFile, not a copy, so doStateUpdate also changes the
	 * caller's array.
	 */
	private char[] file_states;
	public static StatesPersistence getInstance()
	{
		if(persistence == null)
		{
			persistence = new StatesPersistence();
		}		
		return persistence;
	}
	public void generateFile(String filePath,char[] states) throws IOException
	{
		close();
		state_raf = new RandomAccessFile(filePath,"rw"); 
		this.file_states = states;
		// Nine states, as in main, give an 18-byte file.
		state_raf.setLength(file_states.length*2); //每个状态字符占两个字节
		 state_fc = state_raf.getChannel();
		 //对应每个传输片段，连续记录其传输状态，标识当前传输由谁处理，以及处理的状态，具体见状态定义对应的类StatesManager
		 
		 statesBuffer = state_fc.map(FileChannel.MapMode.READ_WRITE,0, state_raf.length());
		 for(int i = 0; i< states.length;i ++)
		 {
			 // putChar advances the position, so state i lands at bytes 2i and 2i+1 in the
			 // buffer's default big-endian order.
			 statesBuffer.putChar(states[i]);
		 }
		 
	}
	public char[] readStats() throws IOException
	{
		return this.file_states;
	}
	public char[] readStatsFromFile() throws IOException
	{
		// Reads the whole file from offset 0 into a heap buffer but decodes only
		// file_states.length chars, so the cached length sets the result size.
		ByteBuffer bb = ByteBuffer.allocate((int)state_fc.size()); 
		state_fc.read(bb, 0);
		bb.flip();
		char[] states = new char[file_states.length];
		for(int i = 0; i< states.length;i ++)
		{
			states[i] = bb.getChar();
		}
		return states;
	} 
	
	public static void close()
	{
		try {
			// Releases the mapping before the channel is closed.
			CleanSupport.clean(statesBuffer);
		} catch (Exception e1) {
             
			e1.printStackTrace();
		}
		
		try {
			if(state_fc != null)
				state_fc.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static void delete(String file)
	{
		 close();
		 File tfile = new File(file);
		 if(tfile.exists())
			 tfile.delete();
	}
	private class   LockAndModify
	{  
		private ByteBuffer buff;  
		private int start, end;  
		LockAndModify(int start, int end)
		{
			this.start = start;
			this.end = end;
		}
 
		/**
		 * Under a lock on the shared buffer, it narrows the buffer to [start, end) and slices that
		 * two-byte window. The char is then written through the slice after the lock is released,
		 * and the shared buffer keeps the changed limit and position.
		 */
		public void update( ByteBuffer mbb,char res)
		{
			synchronized(mbb)
			{
				mbb.limit(end);
				mbb.position(start);
				
				buff = mbb.slice();
				
				mbb.notifyAll();
			}
			buff.putChar(res);
			System.out.println("Released: " + start + " to " + end);  
		} 

	}  
 
	public void doStateUpdate(int pos,char res)
	{
		
		int start = 0;
		// Both branches give 2*pos, so pos 1 covers bytes 2 to 4 and pos 0 covers bytes 0 to 2.
		if(pos == 0)
			start = 0;
		else
			start = 2*pos;
		LockAndModify modify = new LockAndModify(start,start+2);
		modify.update(statesBuffer,res);
		//更新本地cache对应的相应状态
		file_states[pos] = res;
		
	}
	
	
	/**
	 * Writes nine states and sets state 1 to '1', so both the cached and the file-read arrays
	 * print as 010001010.
	 */
	public static void main(String ... args) throws IOException
	{
		String filePath = "D:\\test.states";
		char[] stats = new char[]{'0','0','0','0','0','1','0','1','0'};
		StatesPersistence.getInstance().generateFile(filePath, stats);
		StatesPersistence.getInstance().doStateUpdate(1, '1');
		char[] read = StatesPersistence.getInstance().readStats();
		char[] read2 =  StatesPersistence.getInstance().readStatsFromFile();
		System.out.println("read:"+new String(read));
		System.out.println("read:"+new String(read2));
		StatesPersistence.close();
	}

}
