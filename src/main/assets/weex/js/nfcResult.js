// { "framework": "Vue" }
new Vue({
  el: '#root',
  render: function (h) {
    var params = weex.config.params || {}
    return h('div', [h('text', '卡片信息'), h('text', String(params['CARDBASEINFOJSONSTR'] || ''))])
  }
})
