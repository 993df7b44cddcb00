/*
 * Static helpers that move bytes between files, strings and JMS BytesMessage bodies. The message
 * readers pull the body in 1024-byte chunks until readBytes stops returning a positive count,
 * while the file readers read one byte at a time and rebuild a byte array at the end. The write
 * helpers create the target file if it is missing and then append or overwrite depending on a
 * flag. main reads a file into bytes, runs them through EncryptDecryptAlgo's encrypt and then
 * decrypt, and writes what decrypt returns to another file.
 */
package com.meltano.mq;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

import org.frameworkset.mq.EncryptDecryptAlgo;

public class ReadWriteFile {

    public ReadWriteFile() {
    }

    // 创建文件
    public static void creatTxtFile(File filename) throws IOException {
        // An existing file is left as it is; only a newly created file is reported, on standard
        // error.
        if (!filename.exists()) {
            filename.createNewFile();
            System.err.println(filename + "已创建！");
        }
    }
    /**
     * Reads from the message's current read position to the end. Example: a 2500-byte body gives
     * reads of 1024, 1024 and 452 bytes, then -1, which ends the loop.
     */
    public static byte[] getBytesFromStream(BytesMessage in)throws Exception {
        ByteArrayOutputStream out = null;
        try
         {
           byte[] content = new byte[1024];
           out = new ByteArrayOutputStream();
           int i = 0;
           while((i = in.readBytes(content)) > 0){
                 out.write(content,0, i);
           }
           return out.toByteArray();
        }catch(Exception e){
            throw e;
        }finally{
            try{
                 out.close();
            }catch(IOException e){
                 e.printStackTrace();
            }
        }
  }
    
    /**
     * outfile is overwritten, not appended to; the body is copied in 1024-byte chunks until
     * readBytes stops returning a positive count.
     */
    public static void getFileFromStream(BytesMessage in, String outfile)throws JMSException {
        FileOutputStream out = null;
        try{
            out = new FileOutputStream(outfile);
            byte[] v = new byte[1024];
            int i = 0;
            while((i = in.readBytes(v)) > 0){
                out.write(v,0,i);
            }
            out.flush();
        }catch(IOException e){
            // Turns the IOException into a JMSException with the original linked, so callers
            // handle a single exception type.
            JMSException jms = new JMSException(e.getMessage());
             jms.setLinkedException(e);
             throw jms;
        }finally{
            if(out != null){
                try{
                	out.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
	     	out =null;
            }
        }
   }

    // 文件写入
    public static void stringBufferWrite(String newStr, String fileName,
            boolean write) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file, write);

        out.write(newStr.getBytes());
        out.close();
    }

    public static void stringBufferWriteByte(byte[] newStr, String fileName,
            boolean write) throws IOException {
        File file = new File(fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file, write);

        out.write(newStr);
        out.close();
    }

    // 读取大文本
    public static String readFileInput(BufferedInputStream bin) {
        int inbyte = 0;
        String content = "";
        StringBuffer sb = new StringBuffer();
        int num = 0;
        while (true) {
            try {
                inbyte = bin.read();
            } catch (IOException ex) {
                ex.printStackTrace();
                // A read error returns null before the stream is closed.
                return null;
            }
            if (inbyte == -1)
                break;
            sb.append((char) inbyte);
            num++;
        }
        try {
            bin.close();
        } catch (IOException ex2) {
            ex2.printStackTrace();
        }

        System.out.println("Num: " + num);
        byte save[] = new byte[num];
        for (int i = 0; i < num; i++) {
            save[i] = (byte) sb.charAt(i);
        }
        content = new String(save);

        System.out.println("Reading stream success!");
        return content;

    }

    // 读取大文本
    public static String readTxtFile(String fullpath) {
        long s = System.currentTimeMillis();
        File f = new File(fullpath);
        if (!f.exists()) {
            System.out.println("File is not exist! ");
            return null;
        }

        int inbyte = 0;
        String content = "";
        StringBuffer sb = new StringBuffer();
        int num = 0;
        try {
            FileInputStream fin = new FileInputStream(f);
            BufferedInputStream bin = new BufferedInputStream(fin);

            while (true) {
                try {
                    inbyte = bin.read();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                }
                if (inbyte == -1)
                    break;
                sb.append((char) inbyte);
                num++;
            }
            try {
                bin.close();
            } catch (IOException ex) {

                ex.printStackTrace();
            }

            System.out.println("Num: " + num);
            byte save[] = new byte[num];
            for (int i = 0; i < num; i++) {
                save[i] = (byte) sb.charAt(i);
            }
            content = new String(save);

            System.out.println("Reading stream success!");

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        long e = System.currentTimeMillis();
        // Whole seconds only, since integer division truncates: 1999 ms prints 0 and 2500 ms
        // prints 2.
        System.out.println(((e - s) / 1000) + "秒");
        return content;

    }

    // 读取大文件返回byte数组
    public static byte[] readTxtFileByte(String fullpath) {
        long s = System.currentTimeMillis();
        File f = new File(fullpath);
        if (!f.exists()) {
            System.out.println("File is not exist! ");
            return null;
        }

        int inbyte = 0;
        byte save1[] = null;
        StringBuffer sb = new StringBuffer();
        int num = 0;
        try {
            FileInputStream fin = new FileInputStream(f);
            BufferedInputStream bin = new BufferedInputStream(fin);

            while (true) {
                try {
                    inbyte = bin.read();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                }
                if (inbyte == -1)
                    break;
                sb.append((char) inbyte);
                num++;
            }
            try {
                bin.close();
            } catch (IOException ex) {

                ex.printStackTrace();
            }

            System.out.println("Num: " + num);
            byte save[] = new byte[num];
            for (int i = 0; i < num; i++) {
                save[i] = (byte) sb.charAt(i);
            }
            save1 = save;

            System.out.println("Reading stream success!");

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        long e = System.currentTimeMillis();
        System.out.println(((e - s) / 1000) + "秒");
        return save1;

    }

    public static void main(String[] args) throws IOException {
        byte[] newStr = ReadWriteFile.readTxtFileByte("D:\\instancedd.xml");
        EncryptDecryptAlgo ed = new EncryptDecryptAlgo();
        newStr = ed.encrypt(newStr);
        newStr = ed.decrypt(newStr);
        // false overwrites the target file rather than appending to it.
        ReadWriteFile.stringBufferWriteByte(newStr, "D:\\instancekk.rar", false);

    }

}
