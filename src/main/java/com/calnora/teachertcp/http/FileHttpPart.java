/*
 * Wraps a File as an upload part whose value is its absolute path; without a key, the part uses
 * the placeholder key fileNoKey.
 */
package com.calnora.teachertcp.http;

import java.io.File;

public class FileHttpPart extends HttpPart {

   private final String TAG="FileHttpPart.class";
   private File file;
   public FileHttpPart(File file) {
       super("fileNoKey",file.getAbsolutePath());
      this.file=file;
   }
    public FileHttpPart(String key,File file) {
        super(key,file.getAbsolutePath());
        this.file=file;
    }


    public File getFile() {
        return file;
    }
}
