// { "framework": "Vue" }
new Vue({
  el: '#root',
  render: function (h) {
    var params = weex.config.params || {}
    return h('div', [h('text', '支付结果'), h('text', JSON.stringify(params))])
  }
})
