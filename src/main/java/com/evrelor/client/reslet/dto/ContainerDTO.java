package com.evrelor.client.reslet.dto;

import java.util.List;

/**
 * A list result of the v1 API; Jackson turns each item into a LinkedHashMap that the map
 * factories of the model objects read.
 */
public class ContainerDTO {
  private List<Object> list;

  public List<Object> getList() {
    return this.list;
  }

  public void setList(List<Object> list) {
    this.list = list;
  }
}
