/*
 * Exception for XML parse errors whose message joins the description, the parser position and the
 * cause; printStackTrace prints that message and then the cause's own trace.
 */
package unnamed;

/**
 * xml 文件解析异常.
 */
public final class XmlParseException extends Exception {
    private Throwable cause;
    
    /**
     * 构造一个异常.
     * @param desc 异常描述
     * @param pos 解析异常发生时的文件位置
     * @param cause 导致异常发生的原因
     */
    public XmlParseException(String desc, ParserPosition pos, Throwable cause) {
        // Each part is left out when it is null; for example, desc "bad tag" with no pos and no
        // cause gives "bad tag ".
        super((desc==null?"":desc+" ") +
              (pos==null?"":("(position:"+pos.getPositionDescription()+") ")) +
              (cause==null?"":("caused by: "+cause)));

        if (pos != null) {
            pos.getLineNumber();
            pos.getColumnNumber();
        }

        this.cause = cause;
    }

    @Override
    public final void printStackTrace() {
        if (this.cause == null) {
            super.printStackTrace();
            return;
        }

        // Holding the System.err lock keeps the header line and the cause's trace together.
        synchronized(System.err) {
            System.err.println(super.getMessage() + "; nested exception is:");
            cause.printStackTrace();
        }
    }
}
