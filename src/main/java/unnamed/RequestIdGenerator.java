/*
 * Hands out ids that cycle through BkService's priority range: each call increments the counter,
 * and past the maximum it wraps to the minimum, so the first id is one above the minimum.
 */
package unnamed;

import com.welrerio.panguso.service.BkService;

/**
 * 请求ID生成器
 */
public final class RequestIdGenerator implements EventListener {

    private int counter = BkService.getMinPriority();

    public RequestIdGenerator(BkService service){
    }

    /**
     * 生成下一个请求ID，超出上限后从下限重新开始。
     */
    @Override
    public final synchronized int nextId(){
        counter++;
        if (counter > BkService.getMaxPriority()){
            counter = BkService.getMinPriority();
        }
        return counter;
    }
}
