package renmezo.qclassMA.util;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class Filer {

    /**
     * The input stream is left open for the caller to close. The output is closed only on success.
     */
    public static boolean copyFile(InputStream in, String path) {
        File destino = new File(path);

        try
        {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(destino));

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, and a zero-length read just writes nothing.
            while ((len = in.read(buf)) >= 0) {
                out.write(buf, 0, len);
            }

            out.flush();
            out.close();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            CrashLog.d("Filer", "Erro ao copiar arquivo");
        }
        return false;
    }

    public static String getAppDir(Context context) {
        return context.getApplicationContext().getFilesDir().getPath() + "/";
    }

    public static String getTmpPicsDir(Context context) {
        String p = Utilidade.getDiretorioPadrao(context);
        // Creates the hidden temp folder on first use, so callers always get an existing path
        // ending in "/".
        if(!new File(p + "/.picstmp").isDirectory()){
            new File(p + "/.picstmp").mkdirs();
        }
        return p + "/.picstmp/";
    }

    public static void deleteTmpPics(Context context) {
        String dir = getTmpPicsDir(context);
        // listFiles returns null if the folder cannot be listed, and that would throw in the loop.
        File[] files = new File(dir).listFiles();
        for(int i=0;i<files.length; i++) {
            if(!files[i].delete()){
                CrashLog.d("Filer", "Erro ao deletar: "+ files[i].getName());
            }
        }
    }

    /**
     * Keeps up to five evenly spaced frames, in the order they were taken, dropping the first and
     * last ones, and copies them as name_0.jpeg and so on. The temp folder is cleared only if every
     * copy succeeds.
     */
    public static void createFivePics(String name, Context context) {
        String dir = Filer.getTmpPicsDir(context);
        File[] f = new File(dir).listFiles();
        Arrays.sort(f, Comparator.comparingLong(File::lastModified));
        ArrayList<File> allFiles = new ArrayList<File>();
        Collections.addAll(allFiles, f);
        if(allFiles.size() <= 2){return;}
        allFiles.remove(allFiles.size()-1);
        allFiles.remove(0);
        ArrayList<File> fivepics = new ArrayList<>();

        // Integer division already truncates, so this is the step between picks. For example, 12
        // files give a step of 2, picking indexes 0, 2, 4, 6 and 8. With fewer than 5 files the
        // step is 1, so each of them is picked once.
        double passo = Math.max(1, Math.floor(allFiles.size() / 5));

        for (int x = 0; x < 5 && x < allFiles.size(); x++) {
            File element = allFiles.get((int) passo * x);
            if (element == null) {
                break;
            }else {
                fivepics.add(element);
            }
        }

        int count = 0;
        boolean copiado = true;
        for(File file : fivepics){
            try {
                InputStream in = new FileInputStream(file.getAbsolutePath());
                String p = Utilidade.getDiretorioPadrao(context);

                if(!Filer.copyFile(in, p+ name + "_" + count + ".jpeg")){
                    copiado = false;
                    break;
                }
                count++;
            } catch (Exception e) {
                e.printStackTrace();
                copiado = false;
                break;
            }
        }
        if(copiado){
            Filer.deleteTmpPics(context);
        } else {
            CrashLog.d("Filer", "Erro ao copiar 5 fotos");
        }

    }
}
