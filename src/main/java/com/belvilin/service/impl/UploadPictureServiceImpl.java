/*
 * Compresses a batch of local images in the background, then uploads them one at a time, starting
 * each next upload from the previous request's onAfter callback. The public index, the two path
 * lists and the result lists are shared by every step of a pass, and they are reset only when the
 * pass ends. Call upload first. uploadFailureListStart can then resend the failed original paths,
 * and uploadFinish writes those retry results over the "Failure" entries that the first pass kept
 * in mSuccessPaths. Before it is sent, a file whose detected MIME subtype differs from its
 * extension is copied under a matching extension, and the copy is deleted afterwards.
 */
package com.belvilin.service.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.belvilin.app.core.entity.ApiConstants;
import com.belvilin.app.net.IHttpClient;
import com.belvilin.app.net.XSOkHttpClient;
import com.belvilin.app.net.callback.GsonResponseCallback;
import com.belvilin.bean.UploadModel;
import com.belvilin.utils.CompressPicture;
import com.belvilin.utils.L;

import eu.medsea.mimeutil.MimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public abstract class UploadPictureServiceImpl {

    /**
     * 普通上传图片大小
     */
    public static final int COMMON_UPLOAD_IMAGE_SIZE = 1048576;

    private Context mContext;

    /**
     * 网络请求
     */
    IHttpClient iHttpClient;

    /**
     * 压缩图片后生成的文件路径
     */
    private List<String> mCompressPaths = new ArrayList<>();

    /**
     * Original paths of the current batch. They are the ones recorded in results and failures,
     * never the compressed paths.
     */
    private List<String> pathList;
    /**
     * 上传到服务器后的URI和要上传图片在浏览器中的URI
     */
    private List<HashMap<String,String>> successPaths = new ArrayList<>();

    /**
     * Results of a batch's first finished pass. Later retry passes overwrite the entries in this
     * list instead of replacing it.
     */
    private List<HashMap<String,String>> mSuccessPaths ;
    /**
     * 失败的文件路径
     */
    private List<String> failurePaths = new ArrayList<>();
    /**
     * 失败的文件路徑
     */
    private List<String> failureRepeatPaths = new ArrayList<>();

    /**
     * Holds the most recent response with a true status; upload resets it to null.
     */
    private UploadModel uploadModel;

    /**
     * 要上传列表的下标
     */
    public int index = 0;

    /**
     * 上传失败图片的个数
     */
    private int failureLength = 0;

    public UploadPictureServiceImpl(Context context){
        mContext = context;
        iHttpClient = new XSOkHttpClient();
    }
    /**
     * 压缩并依次上传图片
     * @param pathList
     */
    public void upload(List<String> pathList){

        this.pathList = pathList;
        // A new batch reports its own results, not those of an earlier batch and its retries.
        mSuccessPaths = null;
        uploadModel = null;
        // An empty or null batch reports at once with null lists and a count of 0, and no task is
        // started.
        if(pathList == null || pathList.size() == 0){
            onFinish(null, null, 0);
            return;
        }
        // Compression runs off the main thread. onPostExecute then starts the upload chain at the
        // current index.
        new AsyncTask<Void,Void,List<String>>(){
            @Override
            protected List<String> doInBackground(Void... voids) {
                return compressPicture(pathList);
            }

            @Override
            protected void onPostExecute(List<String> compressPaths) {
                super.onPostExecute(compressPaths);
                mCompressPaths.addAll(compressPaths);
                getPictureFile();
            }
        }.execute();

    }

    /**
     * 上传失败的列表
     * @param fps
     */
    public void uploadFailureListStart(List<String> fps){

        failureRepeatPaths.clear();
        // fps must be non-empty and index must be 0, as the end of the previous pass leaves it.
        // With an empty list, the get in uploadFailureList has no element to read.
        failureLength = fps.size();
        failureRepeatPaths.addAll(fps);
        uploadFailureList();

    }

    /**
     * 重复上传
     */
    private void uploadFailureList(){
        // Retries resend the original file, not the compressed one, and the same path is used for
        // both the file and the result entry.
        String path = failureRepeatPaths.get(index);
        File file = new File(path);
        start(file, path);
    }

    /**
     * 复制文件
     * @param file
     * @return
     */
    private File copyFile(File file){
        // Returns null when no copy is needed or the file is missing. A failed copy returns a file
        // that does not exist, which copySuccess rejects.
        File destFile = null;
        if(file.exists()){
            String extension = FilenameUtils.getExtension(file.getName());
            Collection<?> mimeType = MimeUtil.getMimeTypes(file);
            String destExtension = extension;
            String subType ;
            if(mimeType.size() > 0){
                subType = MimeUtil.getSubType(mimeType.toString());
                destExtension = subType;
                // jpg and jpeg are treated as equal, and an octet-stream subtype is left alone.
                // Example: photo.png detected as jpeg is copied to "<current millis>.jpeg" in the
                // same folder.
                if((subType.equals("jpeg") && extension.equals("jpg"))
                        || (subType.equals("jpg") && extension.equals("jpeg"))
                        || subType.equals(extension)
                        || subType.equals("octet-stream")){
                    return null;
                }
            }
            destFile = new File(file.getParent(), System.currentTimeMillis() + "." + destExtension);
            try {
                FileUtils.copyFile(file,destFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return destFile;
    }

    /**
     * 是否复制成功
     * @param file
     * @return
     */
    private boolean copySuccess(File file){
        // A null, missing or directory result makes start send the unrenamed source file instead.
        if(file != null && file.exists() && file.isFile()){
            return true;
        }
        return false;
    }

    /**
     * 读取当前下标的压缩文件并上传
     */
    private void getPictureFile(){
        // Both lists are read at the same index, so compressPicture must keep their order and size
        // equal.
        String path = mCompressPaths.get(index);
        String originalPath = pathList.get(index);
        final File file = new File(path);
        start(file, originalPath);
    }

    /**
     * 开始上传读取文件
     * @param file
     * @param originalPath
     */
    private void start(final File file,final String originalPath){

        // The copy is made in the background, and the request is issued from the main thread.
        // copySucceed tells onAfter to delete only the temporary copy, never the caller's file.
        new AsyncTask<Void,Void,File>(){
            @Override
            protected File doInBackground(Void... voids) {
                return copyFile(file);
            }
            @Override
            protected void onPostExecute(File destFile) {
                boolean copySuccess = copySuccess(destFile);
                if(copySuccess){
                    uploading(copySuccess,destFile,originalPath);
                }else{
                    uploading(copySuccess, file ,originalPath);
                }
            }
        }.execute();
    }

    private void uploading(final boolean copySucceed,final File file,final String originalPath){
        final HashMap<String, String> map = new HashMap<>();
        // Each result map holds "path", the original path in this bracketed form, and later "uri",
        // either the server URL in the same form or "Failure".
        map.put("path","[/图片|file://"+originalPath+"]");
        Map<String, File> fileMap = new HashMap<>();
        // The file is sent under the multipart field name "upfile".
        fileMap.put("upfile",file);
        iHttpClient.upload(mContext, ApiConstants.getUploading(), fileMap, new GsonResponseCallback<UploadModel>() {

            @Override
            public void onFailure(Call call, String msg, int code) {
                L.d("onFailure");
                map.put("uri","Failure");
                successPaths.add(map);
                failurePaths.add(originalPath);
            }

            @Override
            public void onSuccess(UploadModel response, int code) {
                L.d("onSuccess");
                if(response == null){
                    map.put("uri","Failure");
                    successPaths.add(map);
                    failurePaths.add(originalPath);
                    return;
                }
                // A response with a false status counts as a failure, but its map is still added
                // to successPaths by the line below.
                if(response.isStatus()){
                    uploadModel = response;
                    map.put("uri","[/图片|"+response.getUrl()+"]");
                }else{
                    map.put("uri","Failure");
                    failurePaths.add(originalPath);
                }

                successPaths.add(map);

            }

            @Override
            public void onAfter() {
                // The chain moves on only from this callback, so the next file is not started
                // until this request's result has been recorded.
                super.onAfter();
                L.d("onFinish");
                if(copySucceed){
                    file.delete();
                }
                // Example: a batch of 3 goes through index 0, 1 and 2 and finishes when index
                // reaches 3. A retry pass of 2 has mCompressPaths empty and finishes when index
                // reaches failureLength, 2.
                index++;
                //继续上传下一个压缩文件
                if(mCompressPaths.size() > 0 && index < mCompressPaths.size()){
                    getPictureFile();
                }else if(index < failureLength){
                    uploadFailureList();
                }else{//主要是重复上传的处理，该处理待完善
                    // The results are copied before the fields are cleared, so the lists given to
                    // the callbacks stay intact. The index and the retry count go back to 0 for
                    // the next batch.
                    List<HashMap<String, String>> sps = new ArrayList<HashMap<String, String>>();
                    sps.addAll(successPaths);
                    List<String> fps = new ArrayList<String>();
                    fps.addAll(failurePaths);
                    uploadFinish(sps, fps , uploadModel);
                    failurePaths.clear();
                    successPaths.clear();
                    mCompressPaths.clear();
                    index = 0;
                    failureLength = 0;
                }
            }

        });

    }

    /**
     * 大于等于1M的图片进行压缩，其余保持原路径
     * @param pathList
     * @return
     */
    private List<String> compressPicture(List<String> pathList){
        // Runs on the background thread. The result keeps the input's order and size.
        CompressPicture cp = new CompressPicture();
        List<String> paths = new ArrayList<>();
        for (String path :pathList) {
            File file = new File(path);
            // Example: a 2,000,000-byte file is compressed and its new path is stored, while a
            // 500,000-byte file keeps its path.
            if(file.length() >= UploadPictureServiceImpl.COMMON_UPLOAD_IMAGE_SIZE){
                String url = cp.compressPicture(mContext, file.getAbsolutePath());
                paths.add(url);
            }else{
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * 用重复上传的结果替换之前失败的项，并回调上传完成
     * @param successPaths
     * @param failureList
     */
    public void uploadFinish(List<HashMap<String,String>> successPaths , List<String> failureList, UploadModel uploadModel){

        // This local count, taken from failureList, shadows the field and is the count passed to
        // onFinish.
        int failureLength = 0;
        if(failureList != null){
            failureLength = failureList.size();
        }

        // On a retry's call, each "Failure" entry from the batch is replaced, in order, by the
        // next retry result. This only works if retries are made in the same order the failures
        // were recorded.
        if(mSuccessPaths != null && mSuccessPaths.size() > 0){
            if(successPaths.size() > 0 && failureList != null){
                for (int i = 0; i < mSuccessPaths.size(); i++) {
                    if(mSuccessPaths.get(i).get("uri").equals("Failure")){
                        if(successPaths.size() > 0){
                            // Retry results are taken from the front of the given list, which is
                            // the copy made in onAfter. Example: batch [ok, Failure, Failure] with
                            // retry results [ok2, Failure] becomes [ok, ok2, Failure].
                            HashMap<String,String> map = successPaths.get(0);
                            mSuccessPaths.set(i,map);
                            successPaths.remove(0);
                        }
                    }
                }
            }
        }

        // Only the first call of a batch fills mSuccessPaths. Its retries change the entries it
        // already holds.
        if(mSuccessPaths== null){
            mSuccessPaths = new ArrayList<>();
            if(successPaths != null){
                mSuccessPaths.addAll(successPaths);
            }
        }
        // The subclass receives the mSuccessPaths field itself, so later retries change the list
        // it was given. failureList holds only this pass's failures.
        onFinish(mSuccessPaths, failureList, failureLength);
        onFinish(uploadModel);
    }

    /**
     * 最终上传完成
     * @param successPaths
     * @param failureList  上传失败的文件路径
     * @param failureLength 上传失败的个数
     */
    public abstract void onFinish(List<HashMap<String,String>> successPaths , List<String> failureList, int failureLength);


    /**
     * 返回最后一次上传成功的 UploadModel，没有成功时为 null
     * @param uploadModel
     */
    public abstract void onFinish(UploadModel uploadModel);

}
