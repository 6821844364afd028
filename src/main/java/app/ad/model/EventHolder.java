/*
 * Holds one EventType chosen at construction; each EventType constant carries a string name read
 * through getName, and the enum declares a single constant.
 */
package app.ad.model;

public class EventHolder {
    private EventType event ;
  public enum EventType{
      // 夜间模式更新
      UPDATE_NIGHT_MODE("js_update_night_event");
        private String name ;
        private EventType(String name){
            this.name = name;
        }

      public String getName() {
          return name;
      }
  }
    public EventHolder(EventType event) {
        this.event = event;
    }

    public EventType getEvent() {
        return event;
    }
}
