/*
 * Stand-in for ML Kit's FaceDetector (not served here): finds faces in the bitmap's pixels with
 * OpenCV's Haar cascades (org.bytedeco:opencv), and the eyes inside each face.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import org.bytedeco.javacpp.BytePointer;
import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.RectVector;
import org.bytedeco.opencv.opencv_objdetect.CascadeClassifier;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.bytedeco.opencv.global.opencv_core.CV_8UC1;
import static org.bytedeco.opencv.global.opencv_imgproc.equalizeHist;

public class FaceDetector {

    private static CascadeClassifier rostos;
    private static CascadeClassifier olhos;

    public Task<List<Face>> process(InputImage image) {
        try {
            // The task comes back already complete, computed on the calling thread; ML Kit's task
            // completes later, off that thread.
            return Tasks.forResult(detecta(image.getBitmapInternal()));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private static synchronized List<Face> detecta(Bitmap bitmap) throws Exception {
        if (rostos == null) {
            rostos = new CascadeClassifier(cascade("haarcascade_frontalface_default.xml"));
            olhos = new CascadeClassifier(cascade("haarcascade_eye.xml"));
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] cinza = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            cinza[i] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
        }
        Mat mat = new Mat(h, w, CV_8UC1, new BytePointer(cinza));
        equalizeHist(mat, mat);
        RectVector encontrados = new RectVector();
        rostos.detectMultiScale(mat, encontrados);
        List<Face> faces = new ArrayList<>();
        for (long i = 0; i < encontrados.size(); i++) {
            org.bytedeco.opencv.opencv_core.Rect r = encontrados.get(i);
            Rect box = new Rect(r.x(), r.y(), r.x() + r.width(), r.y() + r.height());
            // eyes are looked for in the upper half of the face
            RectVector achados = new RectVector();
            olhos.detectMultiScale(new Mat(mat, new org.bytedeco.opencv.opencv_core.Rect(r.x(), r.y(), r.width(), r.height() / 2)), achados);
            Float esquerdo = null, direito = null;
            float somaX = 0;
            for (long j = 0; j < achados.size(); j++) {
                org.bytedeco.opencv.opencv_core.Rect o = achados.get(j);
                int centro = o.x() + o.width() / 2;
                somaX += centro;
                if (centro < r.width() / 2) direito = 1f; else esquerdo = 1f;
            }
            float yaw = 0;
            // ML Kit estimates yaw for every face; here it stays 0 unless eyes lie on both halves,
            // else a mean eye centre of 60 in a 100-wide box gives (60-50)/50*45 = 9 degrees.
            if (esquerdo != null && direito != null) {
                float meio = somaX / achados.size();
                yaw = (meio - r.width() / 2f) / (r.width() / 2f) * 45f;
            }
            faces.add(new Face(box, esquerdo, direito, yaw));
        }
        return faces;
    }

    private static String cascade(String nome) throws Exception {
        String recurso = "/org/bytedeco/opencv/" + Loader.getPlatform() + "/share/opencv4/haarcascades/" + nome;
        File arquivo = new File(System.getProperty("java.io.tmpdir"), "qclass-" + nome);
        try (InputStream in = Loader.class.getResourceAsStream(recurso)) {
            Files.copy(in, arquivo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return arquivo.getAbsolutePath();
    }
}
