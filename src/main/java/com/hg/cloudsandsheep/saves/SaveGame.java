/*
 * Turns a list of pasture objects into one byte array and rebuilds objects from such an array.
 * write serializes each object into its own buffer, then emits a four-byte header followed by the
 * payload: first the block size, then the save key, each as two little-endian bytes. read first
 * splits the whole array into blocks and asks the scene for an empty instance for each key. Only
 * afterwards does each instance parse its own bytes. Objects that report themselves unusable, or
 * that throw while reading, are left out of the result.
 */
package com.hg.cloudsandsheep.saves;

import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SaveGame
{
	public static final int VERSION_CODE_VANILLA = 0x01;
	public static final int VERSION_CODE_GOBLET = 0x02;
	public static final int VERSION_CODE_EM = 0x04;

	
	public static final int KEY_NONE = 0;
	public static final int KEY_SHEEP = 1;
	public static final int KEY_PROP = 2;
	public static final int KEY_CLOUD = 3;
	public static final int KEY_SUNRAY = 4;
	public static final int KEY_BACKGROUND = 5;
	public static final int KEY_BREEDSHEEP = 7;
	public static final int KEY_DYINGSHEEP = 8;
	public static final int KEY_SCENE = 9;
	public static final int KEY_OBJECTLIST = 10;
	public static final int KEY_SHEEPMIND = 11;
	public static final int KEY_ACHIEVEMENT_CONTROL = 12;
	public static final int KEY_SIGNS = 13;
	public static final int KEY_ITEM = 14;
	public static final int KEY_FLOCK_PERMISSIONS = 15;
	public static final int KEY_QUICKBAR = 16;
	public static final int KEY_ITEMS_PERMISSIONS = 17;
	public static final int KEY_CHALLENGE = 18;
	public static final int KEY_HAPPYPOINTS = 19;
	public static final int KEY_LEVELCONTROL = 20;
	public static final int KEY_SHEEP_TRACKER = 21;
	public static final int KEY_SHOPGUI = 22;
	public static final int KEY_HALLOWEEN_BAT = 23;
	public static final int KEY_BEES = 24;
	public static final int KEY_PLANE = 25;

	
	
	/**
	 * One parsed block: the instance created for its key, which is null when the scene makes none,
	 * and the raw payload still waiting to be read.
	 */
	public static class SaveBlock
	{
		IPastureObject object;
		byte[] data;
	}
	
	private void writeBlock(OutputStream out, IPastureObject obj) throws IOException
	{
		ByteArrayOutputStream wBuffer = new ByteArrayOutputStream();
		DataOutputStream buffer = new DataOutputStream(wBuffer);
		// The object is written to a private buffer first because its length has to be known
		// before the header can be written.
		obj.write(buffer);
		
		byte[] data = wBuffer.toByteArray();
		int size = data.length;
		// OutputStream.write keeps only the low eight bits, so these two calls store the low 16
		// bits of the value, low byte first; a 300-byte payload gives 0x2C and then 0x01.
		out.write(size);
		out.write(size >> 8);
		
		int key = obj.getSaveKey();
		out.write(key);
		out.write(key >> 8);
		
		out.write(data);
	}
	
	/**
	 * Blocks are written in list order, and the scene argument is not used. An IOException ends
	 * the loop, and the blocks written so far are still returned.
	 */
	public byte[] write(PastureScene scene, ArrayList<IPastureObject> saveGame)
	{
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		
		try
		{
			
			for (IPastureObject obj : saveGame)
			{
				writeBlock(result, obj);
			}
			
		}
		catch (IOException e)
		{
			// should never happen
		}
		
		byte[] saveGameData = result.toByteArray();
		return saveGameData;
	}
	
	private SaveBlock readBlock(InputStream in, PastureScene scene) throws IOException
	{
		SaveBlock block = new SaveBlock();
		
		int[] headerBuffer = new int[2];
		for (int i = 0; i < headerBuffer.length; i++)
		{
			headerBuffer[i] = in.read();
		}
		// Reassembles the little-endian size written by writeBlock; the bytes 0x2C and 0x01 give
		// 300.
		int size = headerBuffer[0] + (headerBuffer[1] << 8);

		
		for (int i = 0; i < headerBuffer.length; i++)
		{
			headerBuffer[i] = in.read();
		}
		int key = headerBuffer[0] + (headerBuffer[1] << 8);
		

		
		block.data = new byte[size];
		in.read(block.data);
		
		// The instance is only created here; it is filled from data later, in read.
		block.object = scene.createProperInstance(key);

		return block;
	}
	
	public void read(byte[] data, PastureScene scene, ArrayList<IPastureObject> readOut) throws IOException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(data);

		ArrayList<SaveBlock> readIn = new ArrayList<SaveBlock>();
		
		// Reads until every byte is consumed, so the array must hold whole blocks placed back to
		// back.
		while (in.available() > 0)
		{
			SaveBlock block = readBlock(in, scene);
			readIn.add(block);
		}

		// In this second pass, blocks with no instance for their key are skipped, and each payload
		// is dropped once it has been read.
		for (SaveBlock block : readIn)
		{
			if (block.object != null)
			{
				try
				{
					DataInputStream buffer = new DataInputStream(new ByteArrayInputStream(block.data));
					boolean canBeUsed = block.object.read(buffer);
					if (canBeUsed)
					{
						readOut.add(block.object);
					}
				}
				catch (IOException e)
				{
				}
				block.data = null;
			}
		}
		
		readIn.clear();
	}
}
