package cn.elreza.android.volley;

/**
 *
 *
 * 文件上传实体描述类（子类重写补充）
 */
public abstract class FileUpLoadEntry{

    /**
     * "name":"file1"
     */
    public String              mName;
    /**
     * file name
     */
    public String              mFileName;
    /**
     * "Content-Type": "application/octet-stream"
     */
    public String              mMime;

    /**
     * Path the subclass reads in getValue; both constructors set it, but only the four-argument
     * one sets the file name and MIME type, which stay null otherwise.
     */
    public String mFilePath;


    /**
     * 1、一个文件上传参数的描述,跟主文件区分开
     * 2、一般配对的文件和文件参数字段名只用name,若想自定义,则用下面另外一组参数
     *
     * @param key 文件参数key 相当于name
     * @param filepath 文件路径
     */
    public FileUpLoadEntry(String key, String filepath) {
        // Only the part name and path are stored here, so getFileName and getMime return null for
        // entries built this way.
        mFilePath = filepath;
        mName = key;
    }
    /**
     * constructor
     *
     * @param pName     message parts name
     * @param pFileName file name
     * @param pMime     file mime type
     * @param pFilePath file path
     */
    public FileUpLoadEntry(String pName, String pFileName, String pMime, String pFilePath) {
        mName = pName;
        mFileName = pFileName;
        mMime = pMime;
        mFilePath=pFilePath;
    }
    /**
     * get name
     *
     * @return name
     */
    public String getName() {
        return mName;
    }

    /**
     * get file name
     *
     * @return file name
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * get file content type(mime type)
     *
     * @return mime type
     */
    public String getMime() {
        return mMime;
    }

    /**
     * get file content
     *
     * @return file content
     */
    public abstract byte[] getValue();



}
