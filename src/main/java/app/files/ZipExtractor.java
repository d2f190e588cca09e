/*
 * Extracts every file entry of a zip archive on disk into a destination folder, creating that
 * folder and any parent folders it needs. Entries are streamed in 1 KB chunks. An IOException
 * anywhere is printed and stops the extraction.
 */
package app.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {


    public static void unzip(String sourcePath, String destPath) {
        File f = new File(destPath);
        if(!f.exists()){
            f.mkdirs();
        }
        byte[] buffer = new byte[1024];
        try{
            FileInputStream fis = new FileInputStream(sourcePath);
            ZipInputStream zis = new ZipInputStream(fis);
            // The canonical form resolves links and "..", so it can be compared with each entry's
            // canonical path.
            String basePath = new File(destPath + File.separator).getCanonicalPath();
            ZipEntry ze = zis.getNextEntry();
            while(ze != null){
                String fileName = ze.getName();
                File newFile = new File(destPath + File.separator + fileName);
                // Entries whose canonical path leaves the destination, for example "../x", are
                // skipped rather than written. So are directory entries: the files inside them
                // make their folders.
                if (!isInside(basePath, newFile) || ze.isDirectory()) {
                    zis.closeEntry();
                    ze = zis.getNextEntry();
                    continue;
                }
                // Parent folders are made for each file, because directory entries are skipped.
                new File(newFile.getParent()).mkdirs();
                FileOutputStream fos = new FileOutputStream(newFile);
                int len;
                // read returns -1 at the end of the current entry, which ends this copy.
                while ((len = zis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                zis.closeEntry();
                ze = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
            fis.close();
        }catch(IOException ex){
            ex.printStackTrace();
        }
    }

    private static boolean isInside(String basePath, File file) throws IOException {
        // A trailing separator keeps "/out2/a" from counting as inside "/out", because the prefix
        // checked is "/out/".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return file.getCanonicalPath().startsWith(prefix);
    }

}
