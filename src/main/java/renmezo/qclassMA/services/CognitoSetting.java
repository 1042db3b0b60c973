package renmezo.qclassMA.services;

import android.content.Context;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

/**
 * Cliente S3 para o envio dos vídeos ao bucket "qclass-videos". O endereço e as credenciais do
 * armazenamento são configurações do aplicativo.
 */
public class CognitoSetting {

    public static String endpoint = "http://127.0.0.1:8086";
    public static String chaveAcesso = "qclass";
    public static String chaveSecreta = "qclass-secret";

    public static AmazonS3Client getS3Client(Context context) {
        AmazonS3Client s3 = new AmazonS3Client(new BasicAWSCredentials(chaveAcesso, chaveSecreta), Region.getRegion(Regions.SA_EAST_1));
        s3.setEndpoint(endpoint);
        s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        return s3;
    }
}
